/*
 * Bean for one server notification, filled by Jackson through its setters. post stays text rather
 * than an object, so turning it into a Post takes a second read such as
 * Mapper.createJsonBeanObject(getPost(), Post.class), which throws an unchecked exception when the
 * text is null or not a Post.
 */
package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One server notification. post is the JSON text of a Post. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {

    private int id;
    private String subject;
    private String text;
    private String post;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

}
