/*
 * Stand-in for the Google Play services instance-id class, written for this project from the
 * app's calls. It is NOT the real Play services library: no network. getToken makes a token
 * once per process and keeps it.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private String token;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Returns this process's token (made on the first call). Sender, scope and extras are not
     * checked. Declared with IOException like the calls expect; the stand-in never throws it.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (token == null) {
            token = "iid-" + UUID.randomUUID().toString();
        }
        return token;
    }
}
