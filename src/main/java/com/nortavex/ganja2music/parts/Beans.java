/*
 * Holds three lists of PlayListBean named slider, header and special. Each list starts empty,
 * getters return the live list, and setters store the passed list itself.
 */
package com.nortavex.ganja2music.parts;

import java.util.ArrayList;

public class Beans {
    private ArrayList<PlayListBean> slider = new ArrayList<PlayListBean>();
    private ArrayList<PlayListBean> header = new ArrayList<PlayListBean>();
    private ArrayList<PlayListBean> special = new ArrayList<PlayListBean>();

    public ArrayList<PlayListBean> getSlider() {
        return slider;
    }

    public void setSlider(ArrayList<PlayListBean> slider) {
        this.slider = slider;
    }

    public ArrayList<PlayListBean> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<PlayListBean> header) {
        this.header = header;
    }

    public ArrayList<PlayListBean> getSpecial() {
        return special;
    }

    public void setSpecial(ArrayList<PlayListBean> special) {
        this.special = special;
    }
}
