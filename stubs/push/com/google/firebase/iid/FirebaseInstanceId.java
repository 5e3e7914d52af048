/*
 * Stand-in for the Firebase instance-id class, written for this project from the app's calls.
 * It is NOT the real Firebase library: no network, no server. A token is made once per process
 * and kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token of this process, made on the first call. */
    public synchronized String getToken() {
        if (token == null) {
            token = "fiid-" + UUID.randomUUID().toString();
        }
        return token;
    }
}
