/*
 * Tests the start flow under Robolectric: SplashActivity reports the device to the API server,
 * asks for phone-state permission, keeps a postInfo extra and opens MainActivity, or toasts and
 * closes when there is no network or the fetch fails. It also runs RegistrationIntentService by
 * hand and checks its stored token, its topic subscription and the splash's reaction to the
 * registration_complete broadcast. setUp resets the LocalBroadcastManager singleton; start keeps
 * the splash in a field so that tearDown can wait for it to finish before the next test.
 */
package com.nortavex.ganja2music;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GcmPubSub;
import com.nortavex.ganja2music.assist.Setting;
import com.nortavex.ganja2music.gcm.RegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AndroidHost;
import stubserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    /**
     * The topic that registration must subscribe to.
     */
    private static final String TOPIC = "/topics/G2MUSIC_ANDROID_GLOBAL";
    private Application app;
    private ApiServer server;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        AndroidHost.setUp();
        // a new process on Android: LocalBroadcastManager must not keep an earlier test's application
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new one bound to this test's
        // application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = AndroidHost.apiServer();
    }

    @After
    public void tearDown() {
        AndroidHost.useApiServerAsProxy();
        // Stops the splash's fetch from running into the next test; the field is null when a test
        // built its activity without start.
        Await.until("the start fetch ended", () -> splash == null || splash.isFinishing());
    }

    private void start(Intent launch) {
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static boolean opensMain(SplashActivity splash) {
        // Drains every started intent, because the splash can start other components besides
        // MainActivity.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()))
                return true;
        return false;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void startSendsDeviceKeepsInviteTextAndPostAndOpensMain() {
        int calls = server.requestCount("androidCall");
        // Cleared first, so the check below proves that this start set the invite text.
        MainActivity.inviteText = null;
        start(new Intent(app, SplashActivity.class).putExtra("postInfo", "kept-post"));
        Await.until("the splash closed", splash::isFinishing);

        assertTrue(opensMain(splash));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(calls + 1, server.requestCount("androidCall"));
        JsonNode device = server.lastDevice();
        assertEquals("ANDROID", device.path("osName").asText());
        assertEquals(Build.VERSION.SDK_INT, device.path("osVersion").asInt());
        // 1080x1920 px comes from the class qualifiers: 360x640 dp at xxhdpi.
        assertEquals(1080, device.path("dispWidth").asInt());
        assertEquals(1920, device.path("dispHeight").asInt());
        assertNotNull(MainActivity.inviteText);
        assertTrue(MainActivity.inviteText, MainActivity.inviteText.contains(server.inviteText()));
        // The postInfo extra must be stored through Setting for later use.
        assertEquals("kept-post", Setting.with(app).getNotificationPostJson());
    }

    @Test
    public void noNetworkToastsAndFinishesWithoutRequest() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so the splash must close at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        int calls = server.requestCount("androidCall");
        // Android runs no further lifecycle step for an activity finished in onCreate
        SplashActivity closed = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("postInfo", "p")).create().get();
        Await.idle();

        assertTrue(closed.isFinishing());
        assertEquals(app.getString(R.string.please_connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(opensMain(closed));
        // No registration service is started, and nothing is stored or requested.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(Setting.with(app).getNotificationPostJson());
        assertEquals(calls, server.requestCount("androidCall"));
    }

    @Test
    public void failedFetchToastsAndFinishes() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket closes when the try block ends, so the proxy points at a port where
            // nothing listens.
            System.setProperty("http.proxyPort", Integer.toString(s.getLocalPort()));
        }
        start(new Intent(app, SplashActivity.class));
        Await.until("the splash closed", splash::isFinishing);
        Await.idle();

        assertEquals(app.getString(R.string.error_in_fetch_data), ShadowToast.getTextOfLatestToast());
        assertFalse(opensMain(splash));
    }

    @Test
    public void registrationStoresTokenSubscribesTopicAndSplashStaysQuiet() throws Exception {
        // Unsubscribing first makes the later subscription check depend on this run.
        GcmPubSub.getInstance(app).unsubscribe("any", TOPIC);
        start(new Intent(app, SplashActivity.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        final AtomicInteger completed = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.incrementAndGet();
            }
        }, new IntentFilter("registration_complete"));
        // Robolectric does not run services started through startService, so the service is built
        // and its command is run by hand.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        Await.until("registration_complete", () -> completed.get() > 0);

        assertTrue(prefs().getBoolean("send_token_to_server", false));
        assertNotNull(prefs().getString("last_registration_token", null));
        assertTrue(GcmPubSub.getInstance(app).getSubscriptions().contains(TOPIC));
        // A token that was sent must not make the splash toast.
        assertFalse(ShadowToast.showedToast("Can not send token"));
    }

    @Test
    public void unsentTokenMakesSplashToast() {
        start(new Intent(app, SplashActivity.class));
        // Set after start so that the flag reads false when the splash's receiver handles the
        // broadcast below.
        prefs().edit().putBoolean("send_token_to_server", false).commit();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("registration_complete"));
        Await.idle();
        assertTrue(ShadowToast.showedToast("Can not send token"));
    }
}
