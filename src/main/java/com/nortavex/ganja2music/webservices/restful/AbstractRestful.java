/*
 * Runs one form POST off the main thread and reports it through a RestfulListener. startDownload
 * stores the listener and timeout and starts the task. doInBackground posts the fields from
 * getParameters and getValues, decodes the reply into the class from presentDecodeType and hands
 * it to onRequestResult, which subclasses use to fill the shared listenerParams map. The
 * main-thread callbacks then report start, and either finish or, after any cancel, failure, each
 * with that same map.
 */
package com.nortavex.ganja2music.webservices.restful;

import android.os.AsyncTask;

import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;
import com.nortavex.ganja2music.webservices.restful.webutiles.RestOperation;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public abstract class AbstractRestful<X, Y> extends AsyncTask<Void, Void, Void> {

    /**
     * Key under which subclasses store the decoded response bean in the listener params.
     */
    public static final String PARAM_RESPONSE_OBJ = "PARAM_RESPONSE_OBJ";

    /**
     * Default of 15000 ms; startDownload replaces it with its own argument.
     */
    public static final int REQUEST_TIMEOUT = 1000 * 15; //Connection wait timeout.

    protected String url;
    private int timeout = REQUEST_TIMEOUT;

    protected RestfulListener listener;
    /**
     * Handed to the listener itself, so entries added on the background thread are visible to the
     * finish and failure callbacks.
     */
    private HashMap<String, Object> listenerParams = new HashMap<>();

    private X requestBean; //Object of sended data to server
    private Y responseBean; //Object of received data from server
    private Exception failException;

    protected String serverData;

    //Debug params
    private boolean printJson = false;
    private boolean printPlain = false;
    private boolean printReqJson = false;
    private boolean printReqPlain = false;

    public AbstractRestful(String url) {
        this.url = url;
    }

    public AbstractRestful(String url, X requestBean) {
        this(url);
        this.requestBean = requestBean;
    }

    ////////// Public /////////

    public void startDownload(RestfulListener listener, int timeout) {
        this.listener = listener;
        this.timeout = timeout;
        // The thread pool lets several requests run at once; as with any AsyncTask, an instance
        // can be executed only once, so each new request needs a new object.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /////// Private logic /////////

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRestfulStart(url, listenerParams);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if(printReqJson)
                Assist.logInfo(":REQ => "+ Mapper.createJsonBeanString(requestBean, true));

            if(printReqPlain)
                Assist.logInfo(":REQ => "+ Mapper.createCompressedJsonBean(requestBean));

            // Blocks until the reply headers arrive or the timeout, in milliseconds, expires.
            Response httpResponse = RestOperation.doPost(url, getParameters(), getValues(), timeout);
            if(httpResponse.isSuccessful())
                serverData = httpResponse.body().string();
            else {
                httpResponse.close();
                // No exception is stored on this path, so the failure callback receives
                // failException as it stands, null on a fresh task.
                cancel(true);
                Assist.logInfo("Error: Unsuccessful post: " +httpResponse.code());
                return null;
            }

        } catch (IOException e) {
            failException = e;
            cancel(true);
            return null;
        }

        if (printPlain)
            Assist.logInfo(":RESP => " + serverData);

        if (printJson)
            Assist.logInfo(":RESP => " + GZFactory.decompressPackage(serverData));

        try {
            responseBean = Mapper.createDecompressedJsonBean(serverData, presentDecodeType());
            // A null bean cancels, so onCancelled reports the failure on the main thread with
            // the params, and onRestfulFinished does not follow.
            if (responseBean == null) {
                failException = new NullPointerException("Null response");
                cancel(true);
                return null;
            }
        } catch (Exception e) {
            // An undecodable reply is a failure too, reported with its exception.
            failException = e;
            cancel(true);
            return null;
        }

        // Reached only with a non-null decoded bean, still on the background thread.
        onRequestResult(responseBean);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The isCancelled check keeps success and failure exclusive, so a cancelled task never
        // reports both.
        if (listener != null && !isCancelled()) {
            listener.onRestfulFinished(url, listenerParams);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onProgressUpdate(url, listenerParams);
        }
    }


    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onRestfulFailed(failException, listenerParams);
        }
    }

    /**
     * AsyncTask calls this overload for a cancelled task; it does not call super, so the
     * no-argument onCancelled is not triggered as well and the failure is reported once.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        if (listener != null) {
            listener.onRestfulFailed(failException, listenerParams);
        }
    }

    ////// Presentation methods ///////

    protected abstract String[] getParameters();

    /**
     * Values sent with the field names from getParameters, matched by index.
     */
    protected abstract String[] getValues();

    /**
     * Called on the background thread with a non-null decoded bean, before onPostExecute runs.
     */
    protected abstract void onRequestResult(Y bean);

    /**
     * Class that the reply text is decoded into.
     */
    protected abstract Class<Y> presentDecodeType();


    public abstract void release();

    ////////// Getters and setters //////////

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RestfulListener getListener() {
        return listener;
    }

    /**
     * Entries put here are seen by every later callback, since the listener receives this map
     * itself.
     */
    protected void addListenerParams(String key, Object value) {
        listenerParams.put(key, value);
    }

    protected Object removeListenerParamsByKey(String key) {
        return listenerParams.remove(key);
    }

    protected void clearListenerParams() {
        listenerParams.clear();
    }

    public X getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(X requestBean) {
        this.requestBean = requestBean;
    }

    public Y getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(Y responseBean) {
        this.responseBean = responseBean;
    }

    public String getServerData() {
        return serverData;
    }

    //Debug methods
    public void printJson(boolean enabled) {
        this.printJson = enabled;
    }

    public void printPlain(boolean enabled) {
        this.printPlain = enabled;
    }

    public void printReqJson(boolean enabled) {
        this.printReqJson = enabled;
    }

    public void printReqPlain(boolean enabled) {
        this.printReqPlain = enabled;
    }
}
