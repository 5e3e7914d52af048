/*
 * Robolectric tests for the app's helper rules: GZFactory text and bitmap encoding, RestOperation
 * argument checks, the order of restful callbacks and the thread they run on, how a played album
 * groups its files, saved playlists, EndlessListView triggering, and the language switch. Network
 * calls go to API, which reaches the stub server that AndroidHost sets up as the HTTP proxy. One
 * test points the proxy port elsewhere and then restores it. Recorder collects callbacks from each
 * download, and await() blocks until a download has ended.
 */
package com.nortavex.ganja2music;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.nortavex.ganja2music.parts.FileBean;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.player.PlaylistManager;
import com.nortavex.ganja2music.response.AlbumListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.EndlessListView;
import com.nortavex.ganja2music.webservices.RestfulAlbumList;
import com.nortavex.ganja2music.webservices.RestfulRelated;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;
import com.nortavex.ganja2music.webservices.restful.webutiles.RestOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubserver.AndroidHost;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The host is never contacted directly. Requests reach the stub server because it is installed
     * as the HTTP proxy.
     */
    private static final String API = "http://www.api-host.example/api2.php";

    private Application app;
    private PlayerService service;
    /**
     * Captured when each test instance is built, because changeLanguage replaces the JVM default
     * locale and restoreLocale must put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        service = AndroidHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void packagesRoundTripAndBadInputGivesEmptyOrNull() {
        // Persian and accented or symbol characters check that the round trip keeps UTF-8 text.
        // The packed form must not contain the raw JSON braces.
        String text = "{\"track\":\"سلام دنیا\",\"name\":\"Café ♪\"}";
        String packed = GZFactory.compressPackage(text);
        assertFalse(packed.contains("{"));
        assertEquals(text, GZFactory.decompressPackage(packed));
        // Null and empty input give "" in both directions, while input that cannot be decoded
        // gives null. Callers can therefore tell "nothing" apart from "broken".
        assertEquals("", GZFactory.compressPackage(null));
        assertEquals("", GZFactory.compressPackage(""));
        assertEquals("", GZFactory.decompressPackage(null));
        assertEquals("", GZFactory.decompressPackage(""));
        assertNull(GZFactory.decompressPackage("%%not*base64%%"));
        // Valid Base64 (flag 0 is Base64.DEFAULT) whose bytes are not deflated data must also
        // yield null.
        assertNull(GZFactory.decompressPackage(
                android.util.Base64.encodeToString("not deflated".getBytes(), 0)));
    }

    @Test
    public void bitmapSurvivesBase64AndIsWrittenToAFile() throws Exception {
        // Width and height differ, so a swap of the two would fail the checks.
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        String base64 = GZFactory.bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
        Bitmap back = GZFactory.base64ToBitmap(base64);
        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());

        // The file lives in the app's private storage. Comparing only the first line holds as long
        // as the encoded text contains no line break.
        GZFactory.writeBase64ToInternalFile(app, "cover.b64", base64);
        BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("cover.b64")));
        assertEquals(base64, in.readLine());
        in.close();
    }

    @Test
    public void postWithUnequalNamesAndValuesFailsBeforeAnyCall() throws Exception {
        ApiServer server = AndroidHost.apiServer();
        // The request count taken before the call proves that the failing post never reached the
        // server.
        int before = server.requestCount("setView");
        try {
            // One name against two values must throw IllegalArgumentException before any request
            // is made. 15000 is the timeout passed to doPost.
            RestOperation.doPost(API, new String[]{"task"}, new String[]{"setView", "21"}, 15000);
            fail("unequal lengths were posted");
        } catch (IllegalArgumentException expected) {
            assertEquals(before, server.requestCount("setView"));
        }
    }

    @Test
    public void restfulReportsUndecodableReplyHttpErrorAndIoFailure() throws Exception {
        // The server answers any .png path with an image, which is no compressed package.
        Recorder undecodable = new Recorder();
        // Even when decoding fails, the failure callback receives non-null params and runs on the
        // main thread.
        new RestfulRelated("http://www.api-host.example/img/cover10.png", 0, 10)
                .startDownload(undecodable, 15000);
        undecodable.await();
        assertEquals(Arrays.asList("start", "failed"), undecodable.calls);
        assertTrue(undecodable.failure instanceof IllegalArgumentException);
        assertNotNull(undecodable.params);
        assertTrue(undecodable.onMainThread);

        Recorder httpError = new Recorder();
        // An unknown task gets an HTTP error reply, which is reported through onRestfulFailed with
        // a null exception rather than a thrown one.
        new RestfulAlbumList(API, 0, "noSuchTask").startDownload(httpError, 15000);
        httpError.await();
        assertEquals(Arrays.asList("start", "failed"), httpError.calls);
        assertNull(httpError.failure);

        // Binding to port 0 takes a free port. Closing the socket leaves nothing listening there,
        // so requests through that proxy port fail with an IOException.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyPort", Integer.toString(deadPort));
        Recorder ioFailure = new Recorder();
        Recorder nullBean = new Recorder();
        // A loopback server on an ephemeral port answers every path with the compressed JSON
        // literal null. This makes the album parse yield no response object.
        HttpServer nullServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] nullReply = ApiServer.compress("null").getBytes("UTF-8");
        nullServer.createContext("/", ex -> {
            // The request body is drained and closed first. The exact content length is sent
            // before the bytes are written.
            ex.getRequestBody().close();
            ex.sendResponseHeaders(200, nullReply.length);
            ex.getResponseBody().write(nullReply);
            ex.close();
        });
        try {
            new RestfulAlbumList(API, 0, "album").startDownload(ioFailure, 15000);
            ioFailure.await();
            // This server is started, and the proxy pointed at it, only after the IO failure has
            // arrived, so the two downloads cannot mix.
            nullServer.start();
            System.setProperty("http.proxyPort", Integer.toString(nullServer.getAddress().getPort()));
            new RestfulAlbumList(API, 0, "album").startDownload(nullBean, 15000);
            nullBean.await();
        } finally {
            // This runs in finally so that later tests reach the stub server again even if a wait
            // above fails.
            nullServer.stop(0);
            AndroidHost.useApiServerAsProxy();
        }
        assertEquals(Arrays.asList("start", "failed"), ioFailure.calls);
        assertTrue(ioFailure.failure instanceof java.io.IOException);
        // A reply of JSON null fails once, on the main thread, with the task's params.
        assertEquals(Arrays.asList("start", "failed"), nullBean.calls);
        // A null response object surfaces as a NullPointerException passed to onRestfulFailed, not
        // as a crash.
        assertTrue(nullBean.failure instanceof NullPointerException);
        assertNotNull(nullBean.params);
        assertTrue(nullBean.onMainThread);
    }

    @Test
    public void playedAlbumKeepsOneFilePerNameWithItsQualitiesAndNoZip() {
        Post post = album19();
        PlayListBean bean = new PlayListBean(post);
        // A mutable list is passed. The current play bean is the bean for album 19 as the service
        // prepared it, not the bean built here.
        service.setPlaylist(new ArrayList<>(Arrays.asList(bean)));

        List<FileBean> files = service.getCurrentPlayBean().getFiles();
        List<String> names = new ArrayList<>();
        FileBean twoQualities = null;
        for (FileBean f : files) {
            // Zip entries are dropped from the played bean's files.
            assertFalse(f.getType().equalsIgnoreCase("zip"));
            names.add(f.getName());
            if (f.getName().equals("Static Meadow")) twoQualities = f;
        }
        // The reply's track order, which differs from the names' hash order.
        assertEquals(Arrays.asList("Static Meadow", "Crickets", "Barn Light", "Far Field"), names);
        assertNotNull(twoQualities);
        Set<String> qualities = new HashSet<>();
        // The Static Meadow entry gathers its other files as dependencies, and their qualities are
        // 128 and 320.
        for (FileBean q : twoQualities.getDependencies()) qualities.add(q.getQuality());
        assertEquals(new HashSet<>(Arrays.asList("128", "320")), qualities);
        // The source Post still lists six files afterwards, so the grouping does not shrink the
        // Post's own list.
        assertEquals(6, post.getFiles().size());
    }

    @Test
    public void savedPlaylistStoresAPlayedBeanAndReadsItBack() {
        service.setPlaylist(new ArrayList<>(Arrays.asList(new PlayListBean(album19()))));
        PlayListBean played = service.getCurrentPlayBean();

        // Saving the played bean returns true. The separate with(app) call that follows reads the
        // stored list back.
        assertTrue(PlaylistManager.with(app).addToPlaylist(played));
        ArrayList<PlayListBean> saved = PlaylistManager.with(app).getPlaylist();
        assertEquals(1, saved.size());
        PlayListBean back = saved.get(0);
        assertEquals(19, back.getId());
        assertEquals(played.getTrack(), back.getTrack());
        // The files are compared as ordered "quality url" strings, so the saved copy must keep
        // both the order and the URLs.
        assertEquals(urls(played.getFiles()), urls(back.getFiles()));
    }

    @Test
    public void endlessListTriggersAtTheEndUntilPastItsTotal() {
        EndlessListView list = new EndlessListView(app);
        List<String> rows = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // A one-element array lets the anonymous trigger count calls, because it cannot assign a
        // local variable.
        final int[] fired = {0};
        list.setTrigger(new EndlessListView.ListEndTrigger() {
            @Override
            public void onEndListReached(EndlessListView sender) {
                fired[0]++;
            }
        });
        list.setTotalItems(10);

        // onScroll takes the first visible row, the visible count and the item count. Here 0+5 = 5
        // of 10 rows, so the end is not reached.
        list.onScroll(list, 0, 5, 10);
        assertEquals("last row not yet shown", 0, fired[0]);
        // 5+5 = 10 reaches the last of 10 rows and fires once. With loading mode on, the same
        // scroll stays silent.
        list.onScroll(list, 5, 5, 10);
        assertEquals(1, fired[0]);
        list.setLoadingMode(true);
        list.onScroll(list, 5, 5, 10);
        assertEquals("fired while loading", 1, fired[0]);
        list.setLoadingMode(false);

        adapter.add("11");
        // With eleven rows and totals of 10 and then 11, reaching the end does not fire. Raising
        // the total to 20 lets the same scroll fire a second time.
        list.onScroll(list, 6, 5, 11);
        list.setTotalItems(11);
        list.onScroll(list, 6, 5, 11);
        assertEquals("fired past the total", 1, fired[0]);
        list.setTotalItems(20);
        list.onScroll(list, 6, 5, 11);
        assertEquals(2, fired[0]);
    }

    @Test
    public void changeLanguageSwitchesToPersian() {
        // changeLanguage changes both the application's resource configuration and the JVM default
        // locale. restoreLocale undoes the latter after the test.
        SplashActivity.changeLanguage(app);
        assertEquals("fa", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fa", Locale.getDefault().getLanguage());
    }

    /**
     * Downloads the album list from the stub server and requires start and then finished. It then
     * finds id 19 in the AlbumListResponse stored under PARAM_RESPONSE_OBJ, and throws
     * AssertionError if that id is absent.
     */
    private Post album19() {
        Recorder albums = new Recorder();
        new RestfulAlbumList(API, 0, "album").startDownload(albums, 15000);
        albums.await();
        assertEquals(Arrays.asList("start", "finished"), albums.calls);
        for (Post p : ((AlbumListResponse) albums.params.get(AbstractRestful.PARAM_RESPONSE_OBJ)).getAlbum()) {
            if (p.getId() == 19) return p;
        }
        throw new AssertionError("album 19 not listed");
    }

    /**
     * Builds one "quality url" string per file, keeping the list's order.
     */
    private static List<String> urls(List<FileBean> files) {
        List<String> urls = new ArrayList<>();
        for (FileBean f : files) urls.add(f.getQuality() + " " + f.getUrl());
        return urls;
    }

    /**
     * Records the name of each callback in arrival order. The list is synchronized because
     * callbacks can arrive from threads other than the test's. Only finish and failure capture
     * params and whether they ran on the main looper.
     */
    private static class Recorder extends RestfulAdapter {
        final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<String>());
        HashMap<String, Object> params;
        Exception failure;
        boolean onMainThread;

        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            calls.add("start");
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            calls.add("finished");
            this.params = params;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            calls.add("failed");
            failure = ex;
            this.params = params;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * More than one call means that start and a terminal callback have both arrived. The
         * terminal callback adds its name before setting the other fields, so Await.idle runs
         * before those fields are read.
         */
        void await() {
            Await.until("a reply", () -> calls.size() > 1);
            Await.idle();
        }
    }
}
