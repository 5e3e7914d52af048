/*
 * Runs a text search with task search, the query text and page p. The reply is decoded as
 * SearchResponse and passed to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.InviteFriendsRequest;
import com.nortavex.ganja2music.response.SearchResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulSearch
		extends AbstractRestful<InviteFriendsRequest, SearchResponse> {
	private String text;
	private int page;
	/**
	 * Typed as InviteFriendsRequest to match the generic parameter; only getRequest and setRequest
	 * use it.
	 */
	private InviteFriendsRequest request;

	public RestfulSearch(String url, String text, int page) {
		super(url);
		this.text = text;
		this.page = page;
	}

	public RestfulSearch(String url) {
		super(url);
	}

	public RestfulSearch(String url, InviteFriendsRequest requestBean) {
		super(url, requestBean);
	}

	@Override
	public void release() {
	}

	@Override
	protected String[] getParameters() {
		return new String[] { "task", "search", "p" };
	}

	@Override
	protected String[] getValues() {
		// After the url-only constructor text is null and page is 0. setText changes the query,
		// but page has no setter.
		return new String[] { "search", this.text, String.valueOf(page) };
	}

	@Override
	protected void onRequestResult(SearchResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<SearchResponse> presentDecodeType() {
		return SearchResponse.class;
	}

	public InviteFriendsRequest getRequest() {
		return request;
	}

	public void setRequest(InviteFriendsRequest request) {
		this.request = request;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
