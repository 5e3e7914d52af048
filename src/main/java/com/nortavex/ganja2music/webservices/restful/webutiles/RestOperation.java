/*
 * Sends a blocking form-encoded POST with OkHttp and returns the raw response, which the caller
 * must close or read fully.
 */
package com.nortavex.ganja2music.webservices.restful.webutiles;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestOperation{

    //POST Method
    public static Response doPost(String url, String[] parameters, String[] values, long timeOut) throws IOException {

        // A new client per call, so no connection pool is shared; timeOut is applied as
        // milliseconds to connect, read and write.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();

        // Checked after the client is built but before any request is sent; unequal arrays throw
        // IllegalArgumentException.
        if (parameters.length != values.length)
            throw new IllegalArgumentException("Params and Values must have same length");

        FormBody.Builder paramBuilder = new FormBody.Builder();

        for (int ind = 0; ind < parameters.length; ind++) {
            // Pairs are added in order, so {"task","p"} with {"video","2"} gives the body
            // task=video&p=2, URL-encoded by FormBody.
            paramBuilder.add(parameters[ind], values[ind]);
        }

        Request request = new Request.Builder()
                .url(url)
                .post(paramBuilder.build())
                .build();

        // Runs on the calling thread; connection failures and timeouts throw IOException, while a
        // non-2xx status still returns normally.
        return client.newCall(request).execute();
    }
}
