/*
 * Request template for the "getNewsDetails" task. It carries the numeric id of one news item,
 * which is 0 until set.
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class NewsDetailRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "getNewsDetails";
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
