/*
 * Stand-in for the Firebase instance-id service base class, written for this project from the
 * app's calls. It is NOT the real Firebase library: a plain Service whose onTokenRefresh() does
 * nothing until a subclass overrides it. Nothing calls it on its own; a host (or a test) may.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; the stand-in never changes it by itself. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
