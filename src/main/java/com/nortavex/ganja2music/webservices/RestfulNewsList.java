/*
 * Requests one page of news with task news and p. The reply is decoded as NewsListResponse and
 * handed to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.response.NewsListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulNewsList extends AbstractRestful<Void, NewsListResponse>{

	private int page = 0;

	public RestfulNewsList(String url, int page) {
		super(url);
		this.page = page;
	}

	public RestfulNewsList(String url) {
		super(url);
	}

	@Override
	public void release() {
	}

	@Override
	protected String[] getParameters() {
		return new String[] { "task", "p" };
	}

	@Override
	protected String[] getValues() {
		// page is 0 with the url-only constructor. For example, page 3 is sent as p=3.
		return new String[] { "news", Integer.toString(this.page) };
	}

	@Override
	protected void onRequestResult(NewsListResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<NewsListResponse> presentDecodeType() {
		return NewsListResponse.class;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
