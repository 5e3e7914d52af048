/*
 * Implements every RestfulListener callback as a no-op, so a caller can subclass it and override
 * only the callbacks it needs.
 */
package com.nortavex.ganja2music.webservices.restful;

import java.util.HashMap;

public class RestfulAdapter implements RestfulListener {

	@Override
	public void onRestfulStart(String url, HashMap<String, Object> params) {
		
	}

	@Override
	public void onProgressUpdate(String url, HashMap<String, Object> params) {
		
	}

	@Override
	public void onRestfulFinished(String url, HashMap<String, Object> params) {
		
	}

	@Override
	public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {

	}

}
