/*
 * Builds and cancels the ongoing player notification and handles its buttons. build fills a custom
 * RemoteViews layout with the title, the artist and a progress bar, and wires three buttons
 * through setListeners. It posts the result under a fixed id, so each call replaces the previous
 * one. Each button sends a broadcast to NotificationHelperReceiver with a "DO" extra. The receiver
 * maps that extra to a PlayerService command, collapses the status bar and starts the service with
 * the command.
 */
package com.nortavex.ganja2music.uiextentions;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.services.PlayerService;

public class PlayPauseNotification {

    public static final int NOTIFY_ID_PLAYER_SERVICE = 2000;

    @SuppressLint("NewApi")
    public static void build(Context ctx, int icon_res, String title, String artist, int progress, int max, boolean
            indeterminate) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();

        // The Notification comes from the builder nearly empty; when, ticker, icon, intent, views
        // and flags are then set directly on its public fields.
        final Notification notification = new Notification.Builder(ctx).getNotification();

        notification.when = when;
        notification.tickerText = title;
        notification.icon = icon_res;

        RemoteViews contentView;

        contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
        Intent intent = new Intent(ctx, NowPlayingActivity.class);
        intent.putExtra(NowPlayingActivity.KEY_IS_NOW_PLAYING, true);
        intent.putExtra(NowPlayingActivity.KEY_COME_FROM_MAIN_MENU, false);
        // Tapping the body opens NowPlayingActivity marked as now playing and not coming from the
        // main menu.
        notification.contentIntent = PendingIntent.getActivity(ctx, 4, intent, 0);

        contentView.setImageViewResource(R.id.notificationLayoutImageLogo, R.mipmap.notification_logo);
        contentView.setTextViewText(R.id.notificationLayoutTitleView, title);
        contentView.setTextViewText(R.id.notificationLayoutArtistView, artist);

        contentView.setProgressBar(R.id.notificationLayoutProgressView, max, progress, indeterminate);

        setListeners(ctx, contentView);

        // Above API 23 (M) the layout goes only into bigContentView; on M and below it becomes the
        // normal contentView.
        if(Build.VERSION.SDK_INT >Build.VERSION_CODES.M){
            notification.bigContentView = contentView;
        }else {
            notification.contentView = contentView;
        }

        // FLAG_ONGOING_EVENT keeps the notification from being swiped away. Reusing
        // NOTIFY_ID_PLAYER_SERVICE updates the one already posted.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFY_ID_PLAYER_SERVICE, notification);
    }

    /**
     * The three intents differ only in their extras, and PendingIntent ignores extras when
     * matching. The distinct request codes 1, 2 and 3 therefore keep them apart, and
     * FLAG_CANCEL_CURRENT swaps in fresh extras each time.
     */
    public static void setListeners(Context ctx, RemoteViews view) {
        //play/pause
        Intent playPauseIntent = new Intent(ctx, NotificationHelperReceiver.class);
        playPauseIntent.putExtra("DO", "play/pause");
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(ctx, 1, playPauseIntent, PendingIntent
        .FLAG_CANCEL_CURRENT);
        view.setOnClickPendingIntent(R.id.notificationLayoutPlayButton, playPausePendingIntent);

        //stop
        Intent stopIntent = new Intent(ctx, NotificationHelperReceiver.class);
        stopIntent.putExtra("DO", "stop");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(ctx, 2, stopIntent, PendingIntent
        .FLAG_CANCEL_CURRENT);
        view.setOnClickPendingIntent(R.id.notificationLayoutStopButton, stopPendingIntent);

        //close
        Intent closeIntent = new Intent(ctx, NotificationHelperReceiver.class);
        closeIntent.putExtra("DO", "kill");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(ctx, 3, closeIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        view.setOnClickPendingIntent(R.id.notificationLayoutCloseButton, closePendingIntent);
    }

    public static void cancelNotification(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService
                (Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFY_ID_PLAYER_SERVICE);
    }

    /**
     * ctx is stored on each receive so that closeStatusBar can use it, so it must be set before
     * that call.
     */
    public static class NotificationHelperReceiver extends BroadcastReceiver {
        private Context ctx;

        @Override
        public void onReceive(Context context, Intent intent) {
            ctx = context;

            Intent play_intent = new Intent(ctx, PlayerService.class);

            // Any other value leaves play_intent without PS_COMMAND, yet the status bar is still
            // closed and the service still started.
            String what = (String) intent.getExtras().get("DO");

            // play/pause sends PS_CMD_PAUSE and leaves the notification up. stop and kill both
            // send PS_CMD_STOP and remove it.
            if (what.equals("play/pause")) {
                play_intent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_PAUSE);
            } else if (what.equals("stop")) {
                play_intent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_STOP);
                cancelNotification(ctx);
            } else if(what.equals("kill")){
                play_intent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_STOP);
                cancelNotification(ctx);
            }
            // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade after a button tap.
            closeStatusBar();

            ctx.startService(play_intent);
        }

        private void closeStatusBar() {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            ctx.sendBroadcast(intent);
        }
    }
}
