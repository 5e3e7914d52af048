/*
 * Stand-in for the Google Play services GCM topic class, written for this project from the app's
 * calls. It is NOT the real Play services library: no network; subscriptions are kept in memory
 * for the life of the process, and a test can read them with getSubscriptions().
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;

    private final Set<String> subscriptions = Collections.synchronizedSet(new LinkedHashSet<String>());

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /** Keeps the topic. Throws IOException("no token") when the token is null or empty. */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        checkToken(registrationToken);
        subscriptions.add(topic);
    }

    /** Drops the topic. Throws IOException("no token") when the token is null or empty. */
    public void unsubscribe(String registrationToken, String topic) throws IOException {
        checkToken(registrationToken);
        subscriptions.remove(topic);
    }

    /** The topics subscribed to so far (a copy). */
    public Set<String> getSubscriptions() {
        synchronized (subscriptions) {
            return new LinkedHashSet<String>(subscriptions);
        }
    }

    private static void checkToken(String token) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("no token");
        }
    }
}
