/*
 * Request template naming the server task "home", with no other fields.
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class HomeListRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "home";
    }

}
