/*
 * Plain bean for one news list row, filled by Jackson through its setters and read back through
 * its getters; NewsListResponse holds a list of these. Fields missing from the JSON keep Java
 * defaults: 0 for id and views, null for title and date.
 */
package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of the news list. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News {

    private int id;
    private String title;
    /**
     * Kept as the text the server sends; nothing here parses it as a date.
     */
    private String date;
    private int views;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

}
