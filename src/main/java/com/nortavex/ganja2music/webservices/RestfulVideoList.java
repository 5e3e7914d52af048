/*
 * Posts a paged request with the task fixed to "video" and passes the decoded VideoListResponse to
 * listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.VideoListRequest;
import com.nortavex.ganja2music.response.VideoListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulVideoList extends AbstractRestful<VideoListRequest, VideoListResponse> {

    private int page;

    public RestfulVideoList(String url, int page) {
        super(url);
        this.page = page;
    }

    public RestfulVideoList(String url) {
        super(url);
    }

    public RestfulVideoList(String url, VideoListRequest requestBean) {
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
        // Pairs by index with getParameters, so page 3 posts task=video and p=3; page is 0 unless
        // the constructor or setPage sets it.
        return new String[]{"video", Integer.toString(page)};
    }

    @Override
    protected void onRequestResult(VideoListResponse bean) {
        // Runs on the background thread before onPostExecute, so the listener finds the bean in
        // its params map when it is told the request finished.
        addListenerParams(PARAM_RESPONSE_OBJ, bean);
    }

    @Override
    protected Class<VideoListResponse> presentDecodeType() {
        return VideoListResponse.class;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
