/*
 * Jackson bean for the featured-album reply: its album array maps onto a list of posts that starts
 * empty, and unknown JSON fields are ignored.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumFeaturedListResponse {
    private ArrayList<Post> album = new ArrayList<>();

    public ArrayList<Post> getAlbum() {
        return album;
    }

    public void setAlbum(ArrayList<Post> album) {
        this.album = album;
    }
}
