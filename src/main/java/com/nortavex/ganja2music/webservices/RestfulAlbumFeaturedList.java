/*
 * Fetches one page of featured albums through AbstractRestful. getParameters and getValues return
 * arrays in matching order, so the request carries task=albumFeatured and p set to the page
 * number. presentDecodeType names the class the reply is decoded into, and onRequestResult hands
 * the decoded response to listeners.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.AlbumFeatureListRequest;
import com.nortavex.ganja2music.response.AlbumFeaturedListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulAlbumFeaturedList extends AbstractRestful<AlbumFeatureListRequest, AlbumFeaturedListResponse> {

    /**
     * Stays 0 when a constructor without a page is used, so p is sent as 0 until setPage is
     * called.
     */
    private int page;

    public RestfulAlbumFeaturedList(String url, int page) {
        super(url);
        this.page = page;
    }

    public RestfulAlbumFeaturedList(String url) {
        super(url);
    }

    public RestfulAlbumFeaturedList(String url, AlbumFeatureListRequest requestBean) {
        super(url, requestBean);
    }

    @Override
    public void release() {

    }

    @Override
    protected String[] getParameters() {
        return new String[]{"task", "p"};
    }

    @Override
    protected String[] getValues() {
        return new String[]{"albumFeatured", Integer.toString(page)};
    }

    @Override
    protected void onRequestResult(AlbumFeaturedListResponse bean) {
        // Listeners receive the decoded response under PARAM_RESPONSE_OBJ.
        addListenerParams(PARAM_RESPONSE_OBJ, bean);
    }

    @Override
    protected Class<AlbumFeaturedListResponse> presentDecodeType() {
        return AlbumFeaturedListResponse.class;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
