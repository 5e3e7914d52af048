/*
 * Stand-in for the Google Play services GCM class, written for this project from the app's
 * calls. It is NOT the real Play services library: it holds only the scope constant the app reads.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope passed to InstanceID.getToken. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
