/*
 * Requests one page of an album list from the given URL. getParameters and getValues return
 * matching arrays, with each name and its value at the same position, so the query carries task
 * and p. The reply is decoded as AlbumListResponse and passed to listeners under
 * PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.AlbumListRequest;
import com.nortavex.ganja2music.response.AlbumListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulAlbumList extends AbstractRestful<AlbumListRequest, AlbumListResponse>{
	private String task;
	private int page = 0;

	public RestfulAlbumList(String url, int page, String task) {
		super(url);
		this.page = page;
		this.task = task;
	}

	public RestfulAlbumList(String url, AlbumListRequest requestBean) {
		super(url, requestBean);
	}

	public RestfulAlbumList(String url, String task) {
		super(url);
		this.task = task;
	}
	
	@Override
	public void release() {}

	@Override
	protected String[] getParameters() {
		return new String[]{"task", "p"};
	}

	@Override
	protected String[] getValues() {
		// With the (url, task) constructor page stays 0. With the requestBean constructor task
		// also stays null. setPage changes the p value for later requests.
		return new String[]{task, String.valueOf(page)};
	}

	@Override
	protected void onRequestResult(AlbumListResponse bean) {
		addListenerParams(
				PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<AlbumListResponse> presentDecodeType() {
		return AlbumListResponse.class;
	}

	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
}
