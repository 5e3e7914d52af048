/*
 * Requests one page of items related to a given item, with task related, p and id. The reply is
 * decoded as RelatedResponse and handed to listeners.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.response.RelatedResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulRelated extends AbstractRestful<Void, RelatedResponse> {

    private int page;
    /**
     * Both page and itemId stay 0 with the url-only constructor until their setters run.
     */
    private int itemId;

    public RestfulRelated(String url) {
        super(url);
    }

    public RestfulRelated(String url, int page, int itemId) {
        super(url);
        this.page = page;
        this.itemId = itemId;
    }

    @Override
    public void release() {
    }

    @Override
    protected String[] getParameters() {
        return new String[]{"task", "p", "id"};
    }

    @Override
    protected String[] getValues() {
        // For example, page 1 and itemId 42 are sent as p=1 and id=42.
        return new String[]{"related", Integer.toString(this.page), Integer.toString(itemId)};
    }

    @Override
    protected void onRequestResult(RelatedResponse bean) {
        addListenerParams(PARAM_RESPONSE_OBJ, bean);
    }

    @Override
    protected Class<RelatedResponse> presentDecodeType() {
        return RelatedResponse.class;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
