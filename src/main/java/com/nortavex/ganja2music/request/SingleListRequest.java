/*
 * Request template whose only content is the server task name "single".
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class SingleListRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "single";
    }

}
