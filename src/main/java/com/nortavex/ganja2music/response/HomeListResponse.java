/*
 * Jackson-mapped home-screen response with three Post lists (slider, header and special) plus a
 * dummyUrl string. Any other JSON properties are skipped instead of failing the parse.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeListResponse {

    /**
     * The lists start empty, so a reply that lacks one of these keys still yields an empty list
     * rather than null.
     */
    private ArrayList<Post> slider = new ArrayList<Post>();
    private ArrayList<Post> header = new ArrayList<Post>();
    private ArrayList<Post> special = new ArrayList<Post>();
    /**
     * Has no default, so it stays null when the reply has no "dummyUrl" property.
     */
    private String dummyUrl;

    public ArrayList<Post> getSlider() {
        return slider;
    }

    public void setSlider(ArrayList<Post> slider) {
        this.slider = slider;
    }

    public ArrayList<Post> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<Post> header) {
        this.header = header;
    }

    public ArrayList<Post> getSpecial() {
        return special;
    }

    public void setSpecial(ArrayList<Post> special) {
        this.special = special;
    }

    public String getDummyUrl() {
        return dummyUrl;
    }

    public void setDummyUrl(String dummyUrl) {
        this.dummyUrl = dummyUrl;
    }

}
