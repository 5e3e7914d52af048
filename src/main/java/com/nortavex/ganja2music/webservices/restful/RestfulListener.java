/*
 * Callbacks a request task invokes on the main thread when it starts, finishes or fails.
 */
package com.nortavex.ganja2music.webservices.restful;

import java.util.HashMap;

/**
 * params is the task's own map, not a copy.
 */
public interface RestfulListener {

    String UNKNOWN_URL = "___UNKNOWN___";

    void onRestfulStart(String url, HashMap<String, Object> params);

    void onProgressUpdate(String url, HashMap<String, Object> params);

    void onRestfulFinished(String url, HashMap<String, Object> params);

    /**
     * ex is null when the server replied with a non-2xx status.
     */
    void onRestfulFailed(Exception ex, HashMap<String, Object> params);
}
