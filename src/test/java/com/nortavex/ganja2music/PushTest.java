/*
 * Robolectric tests that feed messages and token refreshes straight into the Firebase service
 * classes and check their visible effects: notifications on the shadowed NotificationManager, the
 * Intent behind a notification tap, and values in the default shared preferences. Each test starts
 * from AndroidHost.setUp(), which returns the PlayerService that later playback checks read. A
 * notification tap is traced by taking the notification posted under
 * MyFirebaseMessagingService.NOTIFICATION_ID and unwrapping its content PendingIntent. One test
 * goes on to launch NowPlayingActivity with that Intent and waits until the post is prepared.
 */
package com.nortavex.ganja2music;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.nortavex.ganja2music.gcm.MyFirebaseInstanceIDService;
import com.nortavex.ganja2music.gcm.MyFirebaseMessagingService;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import stubserver.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PushTest {

    /**
     * Sender topic given to every RemoteMessage these tests build.
     */
    private static final String FROM = "/topics/G2MUSIC_ANDROID_GLOBAL";
    private PlayerService player;
    private Application app;
    private NotificationManager notifications;
    private MyFirebaseMessagingService messaging;

    @Before
    public void setUp() {
        // The returned PlayerService is the instance whose current play bean the first test checks
        // after the activity starts.
        player = AndroidHost.setUp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // create() runs the service's onCreate, so messages can be handed to onMessageReceived
        // directly, without any Firebase delivery.
        messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Intent tapIntent() {
        // The messaging service posts under one fixed id, so a later notification replaces an
        // earlier one. If nothing was posted, n is null and this line throws.
        Notification n = shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messageWithPostOpensThePlayerOnThatPost() {
        // Post 21 is taken from the stub API server and compressed with GZFactory, as the
        // "postInfo" data value carries it. The tap Intent must hold this exact string, so the
        // service passes it on without decompressing it.
        String post = GZFactory.compressPackage(AndroidHost.apiServer().post(21).toString());
        messaging.onMessageReceived(RemoteMessage.build(FROM,
                Collections.singletonMap("postInfo", post), "New single", "Listen now"));

        Notification n = shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("New single", shadowOf(n).getContentTitle().toString());
        Intent tap = tapIntent();
        assertEquals(NowPlayingActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(NowPlayingActivity.KEY_COME_FROM_NOTIFICATION, false));
        assertEquals(post, tap.getStringExtra(NowPlayingActivity.KEY_NOTIFICATION_JSON));

        // setup() drives the activity through create, start and resume, so it reads the
        // notification extras from the tap Intent.
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, tap).setup().get();
        final View seekBar = screen.findViewById(R.id.nowPlayingActivity_playerSeekBar);
        // A visible seek bar is the sign that post 21 has been prepared for playback. Checking the
        // player earlier could catch the state from before the switch.
        Await.until("post 21 prepared", () -> seekBar.getVisibility() == View.VISIBLE);
        assertEquals(21, player.getCurrentPlayBean().getId());
        assertEquals("Lights on the Canal",
                ((TextView) screen.findViewById(R.id.nowPlayingActivityTitleLabel)).getText().toString());
    }

    @Test
    public void messageWithoutPostOpensStartAndDataOnlyPostsNothing() {
        // The data has no "postInfo" key, so there is no post to open.
        Map<String, String> data = Collections.singletonMap("kind", "news");
        // With a null title and body (a data-only message), nothing is posted, so the manager
        // holds zero notifications.
        messaging.onMessageReceived(RemoteMessage.build(FROM, data, null, null));
        assertEquals(0, shadowOf(notifications).size());

        // The same data with a title and body does post a notification, and without a post its tap
        // leads to SplashActivity.
        messaging.onMessageReceived(RemoteMessage.build(FROM, data, "News", "Read it"));
        assertEquals(SplashActivity.class.getName(), tapIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        // onTokenRefresh is called directly on a created service instance.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The refresh must both store the current token under "last_registration_token" and set
        // the "send_token_to_server" flag to true.
        assertTrue(prefs.getBoolean("send_token_to_server", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("last_registration_token", null));
    }
}
