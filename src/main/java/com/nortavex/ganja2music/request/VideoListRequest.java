/*
 * Request template whose only content is the server task name "video".
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class VideoListRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "video";
    }

}
