/*
 * Request template whose only content is the server task name "albumFeatured".
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class AlbumFeatureListRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "albumFeatured";
    }

}
