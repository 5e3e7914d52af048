/*
 * Posts a paged list request whose task name comes from the caller, then passes the decoded
 * SingleListResponse to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.SingleListRequest;
import com.nortavex.ganja2music.response.SingleListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulSingleList extends AbstractRestful<SingleListRequest, SingleListResponse> {

    private String task;
    private int page;

    public RestfulSingleList(String url, int page, String task) {
        super(url);
        this.page = page;
        this.task = task;
    }

    public RestfulSingleList(String url, String task) {
        super(url);
        this.task = task;
    }

    public RestfulSingleList(String url, SingleListRequest requestBean) {
        super(url, requestBean);
    }

    @Override
    public void release() {

    }

    @Override
    protected String[] getParameters() {
        // Form field names; getValues must give their values in the same order and count, because
        // doPost pairs the two arrays by index.
        return new String[]{"task", "p"};
    }

    @Override
    protected String[] getValues() {
        // With the two-argument constructor page stays 0, so "p" is sent as "0"; setPage has to
        // run before startDownload to change what is posted.
        return new String[]{task, Integer.toString(page)};
    }

    @Override
    protected void onRequestResult(SingleListResponse bean) {
        addListenerParams(PARAM_RESPONSE_OBJ, bean);
    }

    @Override
    protected Class<SingleListResponse> presentDecodeType() {
        return SingleListResponse.class;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
