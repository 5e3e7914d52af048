/*
 * Handles incoming Firebase Cloud Messaging messages. onMessageReceived logs the sender and any
 * data payload, then hands the message to dispatchNotification. dispatchNotification builds an
 * Intent for NowPlayingActivity that carries the "postInfo" data value, or targets SplashActivity
 * when that value is missing or blank. It shows a notification through NotificationUtils only when
 * the message has a notification payload.
 */
package com.nortavex.ganja2music.gcm;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.SplashActivity;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.NotificationUtils;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "YN-RegIntentService";
    public static final String RESULT_INTENT = "result_intent";
    public static final String RESULT_CLASS = "result_class";
    public static final int NOTIFICATION_ID = 123454321;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Assist.logInfo("MyFirebaseMessagingService:onMessageReceived: From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Assist.logInfo("MyFirebaseMessagingService:onMessageReceived: Message data payload: " + remoteMessage.getData());
        }

        dispatchNotification(remoteMessage);
    }

    /**
     * Logs every data entry twice: once raw with its runtime class, and once after passing its
     * text through GZFactory.decompressPackage. The intent is built before the notification check,
     * so data-only messages still run this work and then return without showing anything.
     */
    private void dispatchNotification(RemoteMessage remoteMessage) {
        Assist.logInfo("Message received ...");
        for (String key : remoteMessage.getData().keySet()) {
            Object value = remoteMessage.getData().get(key);
            Assist.logInfo(String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            Assist.logInfo("MyFirebaseMessagingService:dispatchNotification: " + GZFactory.decompressPackage(value.toString()));
        }

        // This is null when the message has no "postInfo" key. The null value is still stored as
        // the notification JSON extra below.
        String postData = remoteMessage.getData().get("postInfo");
        Intent resultIntent = new Intent();
        resultIntent.putExtra(NowPlayingActivity.KEY_COME_FROM_NOTIFICATION, true);
        resultIntent.putExtra(NowPlayingActivity.KEY_COME_FROM_MAIN_MENU, false);
        resultIntent.putExtra(NowPlayingActivity.KEY_NOTIFICATION_JSON, postData);

        // Open the player when a post is attached, otherwise start the app normally
        Class<?> resultClass = NowPlayingActivity.class;
        // trim() makes whitespace-only data count as empty: "   " becomes "", isEmpty() is true,
        // and the tap opens SplashActivity instead of the player.
        if (postData == null || postData.trim().isEmpty()) {
            resultClass = SplashActivity.class;
        }

        // Data-only messages carry no notification payload to show
        if (remoteMessage.getNotification() == null) {
            return;
        }

        // Title and body come from the notification payload. Every message uses the same
        // NOTIFICATION_ID constant.
        NotificationUtils.createNotification(this, resultClass, resultIntent, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                R.drawable.ic_notification, NOTIFICATION_ID, true, 0, Notification.PRIORITY_DEFAULT, false, true);
    }
}
