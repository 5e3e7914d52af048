package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

/**
 * Holds the posts related to the one playing. Unknown JSON fields are ignored, and items starts empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedResponse {

    private ArrayList<Post> items = new ArrayList<Post>();

    public ArrayList<Post> getItems() {
        return items;
    }

    public void setItems(ArrayList<Post> items) {
        this.items = items;
    }

}
