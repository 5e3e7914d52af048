/*
 * Jackson bean for the featured-single reply: its single array maps onto a list of posts that
 * starts empty, and unknown JSON fields are ignored.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleFeaturedListResponse {
    private ArrayList<Post> single = new ArrayList<>();

    public ArrayList<Post> getSingle() {
        return single;
    }

    public void setSingle(ArrayList<Post> single) {
        this.single = single;
    }
}
