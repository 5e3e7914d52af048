/*
 * Loads one page of the home list with task home, the page number and the screen width. The reply
 * is decoded as HomeListResponse and passed on to listeners.
 */
package com.nortavex.ganja2music.webservices;

import android.content.Context;

import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.request.HomeListRequest;
import com.nortavex.ganja2music.response.HomeListResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulHome extends AbstractRestful<HomeListRequest, HomeListResponse>{

	/**
	 * Set only by the three-argument constructor and needed by getValues to read the display
	 * width.
	 */
	private Context mContext;
	private int page = 0;

	public RestfulHome(Context context, String url, int page) {
		super(url);
		this.page = page;
		mContext = context;
	}

	public RestfulHome(String url, HomeListRequest requestBean) {
		super(url, requestBean);
	}

	@Override
	public void release() {}

	@Override
	protected String[] getParameters() {
		return new String[]{"task", "p", "width"};
	}

	@Override
	protected String[] getValues() {
		// The width comes from Assist.getDisplaySize(mContext, true). With the requestBean
		// constructor mContext is never set. Page 2 is sent as p=2.
		return new String[]{"home", Integer.toString(this.page),
				Integer.toString(Assist.getDisplaySize(mContext, true).getWidth())};
	}

	@Override
	protected void onRequestResult(HomeListResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<HomeListResponse> presentDecodeType() {
		return HomeListResponse.class;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
