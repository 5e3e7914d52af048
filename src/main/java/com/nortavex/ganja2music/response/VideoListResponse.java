/*
 * Jackson-mapped response whose "video" JSON array becomes a list of Post. Unknown properties are
 * ignored, and a reply without "video" keeps the empty list.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoListResponse {

    private ArrayList<Post> video = new ArrayList<Post>();

    public ArrayList<Post> getVideo() {
        return video;
    }

    public void setVideo(ArrayList<Post> video) {
        this.video = video;
    }

}
