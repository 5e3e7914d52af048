/*
 * Obtains a GCM instance ID token on the IntentService worker thread, subscribes it to one global
 * topic and records the outcome in the default shared preferences. onHandleIntent asks InstanceID
 * for a token for the sender ID from resources, then calls subscribeToTopic. send_token_to_server
 * becomes true and the token is stored only when both steps succeed; an IOException from either
 * sets the flag false. A local registration_complete broadcast follows in both cases, so receivers
 * must read that flag to learn the result. The static helpers prefix topics with /topics/ and need
 * a token from an earlier registration.
 */
package com.nortavex.ganja2music.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "Ganja2Music-RegIntentService";
    /**
     * Subscribed to as /topics/G2MUSIC_ANDROID_GLOBAL.
     */
    public static final String YN_TOPIC = "G2MUSIC_ANDROID_GLOBAL";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        InstanceID instanceID = InstanceID.getInstance(this);
        String token;
        try {
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Assist.logInfo("Token received");                              // get Token from server
            // subscribe to main topic
            subscribeToTopic(this, YN_TOPIC, token);
            // Reached only if both the token request and the subscription returned without an
            // exception.
            sharedPreferences.edit().putBoolean("send_token_to_server", true).apply();
            // store registered token
            sharedPreferences.edit().putString("last_registration_token", token).apply();
        } catch (IOException e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean("send_token_to_server", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registration_complete");
        // Sent after a failure too.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public static void subscribeToTopic(Context context, String topic, String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(context);
        pubSub.subscribe(token, "/topics/" + topic, null);
        Assist.logInfo("Subscribed to /topics/" + topic);
    }

    public static void unsubscribeFromTopic(Context context, String topic, String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(context);
        pubSub.unsubscribe(token, "/topics/" + topic);
        Assist.logInfo("UnSubscribed from /topics/" + topic);
    }
}
