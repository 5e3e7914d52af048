/*
 * Reacts to a Firebase instance-ID token refresh by logging the new token and saving it in the
 * default shared preferences under "last_registration_token". It also sets the
 * "send_token_to_server" flag to true.
 */
package com.nortavex.ganja2music.gcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nortavex.ganja2music.assist.Assist;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Assist.logInfo("Refreshed token: " + refreshedToken);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("send_token_to_server", true).apply();
        // The token is fetched from FirebaseInstanceId a second time here rather than reusing
        // refreshedToken, and each of the two edits is applied separately.
        sp.edit().putString("last_registration_token", FirebaseInstanceId.getInstance().getToken()).apply();
    }

}
