package com.nortavex.ganja2music.assist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a simple notification whose tap opens an activity.
 */
public class NotificationUtils {

    /**
     * Channel used on API 26 and later, where a notification without a channel is not shown.
     */
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Notifications";

    private NotificationUtils() {
    }

    /**
     * Shows a notification with the given icon, title and text under notificationId (a later call
     * with the same id replaces it). A tap opens activityClass with the extras of extrasSource.
     *
     * @param defaults   Notification defaults, e.g. -1 (Notification.DEFAULT_ALL) or 0 for none
     * @param priority   Notification priority, 0 being Notification.PRIORITY_DEFAULT
     * @param ongoing    true keeps the notification from being swiped away
     * @param showWhen   true shows the time it was posted
     */
    @SuppressWarnings("deprecation")
    public static void createNotification(Context context, Class<?> activityClass,
            Intent extrasSource, String title, String text, int icon, int notificationId,
            boolean autoCancel, int defaults, int priority, boolean ongoing, boolean showWhen) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Intent intent = new Intent(context, activityClass);
        if (extrasSource != null) {
            intent.putExtras(extrasSource);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // UPDATE_CURRENT so a newer notification's extras replace those of an earlier one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(manager);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .setDefaults(defaults)
                .setPriority(priority)
                .setOngoing(ongoing)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(showWhen);
        }

        manager.notify(notificationId, builder.build());
    }

    private static void ensureChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
