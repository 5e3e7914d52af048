/*
 * Request template whose only content is the server task name "album".
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class AlbumListRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "album";
    }

}
