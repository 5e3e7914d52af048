/*
 * Jackson-mapped response whose "album" JSON array becomes a list of Post. Unknown properties are
 * ignored, and a reply without "album" keeps the empty list.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumListResponse {

    private ArrayList<Post> album = new ArrayList<Post>();

    public ArrayList<Post> getAlbum() {
        return album;
    }

    public void setAlbum(ArrayList<Post> album) {
        this.album = album;
    }

}
