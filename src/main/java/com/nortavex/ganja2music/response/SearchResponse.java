package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

/**
 * Holds the search result posts. Unknown JSON fields are ignored, and result starts empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse {

    private ArrayList<Post> result = new ArrayList<Post>();

    public ArrayList<Post> getResult() {
        return result;
    }

    public void setResult(ArrayList<Post> result) {
        this.result = result;
    }

}
