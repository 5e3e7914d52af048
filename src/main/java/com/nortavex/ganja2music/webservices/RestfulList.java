/*
 * Builds a fixed request for task news, page 1. presentDecodeType gives null and onRequestResult
 * passes nothing to listeners.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulList extends AbstractRestful<String, Integer> {

	public RestfulList(String url) {
		super(url);
	}

	public RestfulList(String url, String requestBean) {
		super(url, requestBean);
	}

	@Override
	public void release() {}

	@Override
	protected String[] getParameters() {
		return new String[]{"task", "p"};
	}

	@Override
	protected String[] getValues() {
		// Both values are constants, so every instance sends the same query whatever requestBean
		// was given.
		return new String[]{"news", "1"};
	}

	@Override
	protected void onRequestResult(Integer bean) {
	}

	@Override
	protected Class<Integer> presentDecodeType() {
		return null;
	}

}
