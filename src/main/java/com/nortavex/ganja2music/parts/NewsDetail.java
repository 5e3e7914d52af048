/*
 * Bean for one news item in full, filled by Jackson from the server's JSON through its setters.
 * Unlike News it carries no id, and a field missing from the JSON leaves views at 0 and the
 * strings null.
 */
package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One news item in full; content is HTML. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsDetail {

    private String title;
    private String date;
    private int views;
    /**
     * Held as raw HTML text; nothing here parses or escapes it.
     */
    private String content;
    private String url;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
