/*
 * Jackson-mapped response whose "single" JSON array becomes a list of Post. Unknown properties are
 * ignored, and a reply without "single" keeps the empty list.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleListResponse {

    private ArrayList<Post> single = new ArrayList<Post>();

    public ArrayList<Post> getSingle() {
        return single;
    }

    public void setSingle(ArrayList<Post> single) {
        this.single = single;
    }

}
