/*
 * Test-side helper that plays the host's part under Robolectric (what Android itself would do and
 * Robolectric does not by itself). It is NOT part of the app and holds no app logic:
 *  - starts the stand-in API server (ApiServer) once per class loader and points the JVM's HTTP
 *    proxy setting at it (http.proxyHost / http.proxyPort), so the app's own URLs reach it;
 *  - gives Robolectric's ShadowMediaPlayer media info for any data source;
 *  - creates PlayerService and hands its binder to the shadow application, so that the screens'
 *    bindService(...) calls connect to it.
 * Call setUp() at the start of each Robolectric test (each test has a fresh application).
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.daimajia.slider.library.SliderLayout;
import com.nortavex.ganja2music.R;

import com.nortavex.ganja2music.services.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {

    /** Duration in ms that every media source reports. */
    public static final int MEDIA_DURATION_MS = 180000;
    /** Preparation delay in ms of every media source. */
    public static final int MEDIA_PREPARATION_DELAY_MS = 0;

    private static ApiServer server;

    private AndroidHost() {
    }

    /** The shared API server, started on first use. */
    public static synchronized ApiServer apiServer() {
        if (server == null) {
            try {
                server = new ApiServer().start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in API server", e);
            }
        }
        return server;
    }

    /** Points the JVM's HTTP proxy setting at the API server. */
    public static void useApiServerAsProxy() {
        ApiServer s = apiServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(s.port()));
    }

    /** Media info (fixed duration, no preparation delay) for any data source. */
    public static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, MEDIA_PREPARATION_DELAY_MS);
            }
        });
    }

    /**
     * The home slider cycles on a java.util.Timer thread, which outlives a test's activity and would
     * post page changes into a later test's main looper; this stops it once a test is done.
     */
    public static void stopSlider(Activity activity) {
        SliderLayout slider = activity.findViewById(R.id.cell_recycler_slider_sliderView);
        if (slider != null) slider.stopAutoCycle();
    }

    /**
     * Does the whole host part for the current Robolectric application: server and proxy setting,
     * media info, and a created PlayerService whose binder bindService hands out.
     *
     * @return the created PlayerService (the one the screens bind to)
     */
    public static PlayerService setUp() {
        useApiServerAsProxy();
        provideMediaInfo();
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }
}
