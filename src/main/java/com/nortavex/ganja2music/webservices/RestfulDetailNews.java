/*
 * Fetches one news item's details with task getNewsDetails and the item id. The reply is decoded
 * as NewsDetailResponse and passed to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.NewsDetailRequest;
import com.nortavex.ganja2music.response.NewsDetailResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulDetailNews extends AbstractRestful<NewsDetailRequest, NewsDetailResponse>{

	/**
	 * Kept only for getRequest and setRequest; it does not feed getValues.
	 */
	private NewsDetailRequest request;
	private int id = 0;

	public RestfulDetailNews(String url) {
		super(url);
	}

	public RestfulDetailNews(String url, int id) {
		super(url);
		this.id = id;
	}
	
	public RestfulDetailNews(String url, NewsDetailRequest requestBean) {
		super(url, requestBean);
	}
	
	@Override
	public void release() {}

	@Override
	protected String[] getParameters() {
		return new String[]{"task", "id"};
	}

	@Override
	protected String[] getValues() {
		// The id defaults to 0 unless it comes from the (url, id) constructor or setId. For
		// example, id 57 is sent as "57".
		return new String[]{"getNewsDetails", Integer.toString(this.id)};
	}

	@Override
	protected void onRequestResult(NewsDetailResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<NewsDetailResponse> presentDecodeType() {
		return NewsDetailResponse.class;
	}

	public NewsDetailRequest getRequest() {
		return request;
	}

	public void setRequest(NewsDetailRequest request) {
		this.request = request;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
