/*
 * Stand-in for the Firebase messaging service base class, written for this project from the
 * app's calls. It is NOT the real Firebase library: a plain Service; nothing delivers messages,
 * a host (or a test) calls onMessageReceived with a RemoteMessage it builds.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each incoming message; empty here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
