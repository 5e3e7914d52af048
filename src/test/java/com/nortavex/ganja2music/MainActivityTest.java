/*
 * Robolectric tests of the home screen. Each test opens MainActivity against the ApiServer that
 * AndroidHost provides, waits for background loads with Await, and checks the slider, the rows,
 * the menu sections, the retry popups and a kept notification post. setUp takes the PlayerService
 * from AndroidHost.setUp, so a tap is checked through the service's current entry and the next
 * started activity. Tests that break the network point http.proxyPort at a closed port;
 * restoreProxy puts the server back as proxy after every test and stops the slider of an opened
 * activity.
 */
package com.nortavex.ganja2music;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.nortavex.ganja2music.adapter.HomeRecyclerAdapter;
import com.nortavex.ganja2music.assist.Setting;
import com.nortavex.ganja2music.fragments.InviteFriendsFragment;
import com.nortavex.ganja2music.fragments.MusicListFragment;
import com.nortavex.ganja2music.fragments.NewsFragment;
import com.nortavex.ganja2music.fragments.PlayListFragment;
import com.nortavex.ganja2music.fragments.SearchFragment;
import com.nortavex.ganja2music.fragments.VideoFragment;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.restful.webutiles.GZFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;

import stubserver.AndroidHost;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360x640 dp screen at xxhdpi (3 px per dp) is 1080x1920 px, the same size that layOut forces
 * on the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    private PlayerService player;
    private Application app;
    private ApiServer server;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // The service is ready before any screen opens, so the tests can read which entry a tap
        // put in play.
        player = AndroidHost.setUp();
        app = RuntimeEnvironment.getApplication();
        server = AndroidHost.apiServer();
    }

    @After
    public void restoreProxy() {
        // Runs even after a failed test, so a proxy broken by deadProxy never leaks into later
        // tests.
        AndroidHost.useApiServerAsProxy();
        if (main != null) AndroidHost.stopSlider(main);
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the home data still arrives
        // asynchronously, hence awaitGrid.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (RecyclerView) main.findViewById(R.id.mainActivity_homeRecycler);
    }

    private void awaitGrid() {
        // A count of one or less is taken as not loaded yet; the first test expects 1 + 2 +
        // PAGE_SIZE once the data is in.
        Await.until("the home grid", () -> grid.getAdapter().getItemCount() > 1);
        layOut();
    }

    private void layOut() {
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the window creates the view holders and sets the child
        // positions that findViewHolderForAdapterPosition and the slide search read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Await.idle();
    }

    private static void deadProxy() throws Exception {
        // Binding to port 0 takes a free port; closing it at once leaves a port nothing listens
        // on, so requests through the proxy fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(s.getLocalPort()));
        }
    }

    /**
     * A tap must do two things: make the service's current entry show as name and track on two
     * lines, and start NowPlayingActivity.
     */
    private void assertPlays(String shown) {
        PlayListBean bean = player.getCurrentPlayBean();
        assertEquals(shown, bean.getName() + "\n" + bean.getTrack());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void homeShowsSliderAndRowsAndTapsPlayThem() {
        open();
        awaitGrid();
        SliderLayout slider = (SliderLayout) grid.findViewHolderForAdapterPosition(0).itemView;
        ViewPagerEx pager = (ViewPagerEx) slider.findViewById(R.id.daimajia_slider_viewpager);
        // getRealCount counts the slides without the infinite adapter's repeats; five slider posts
        // are expected from the server.
        assertEquals(5, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        // The slider cell, 2 further cells and one page of rows; with a PAGE_SIZE of 10 this would
        // be 13.
        assertEquals(1 + 2 + ApiServer.PAGE_SIZE, grid.getAdapter().getItemCount());

        View row = grid.findViewHolderForAdapterPosition(1).itemView;
        String shown = ((TextView) row.findViewById(R.id.cell_music_recycler_artistTitleView)).getText() + "\n"
                + ((TextView) row.findViewById(R.id.cell_music_recycler_musicTitleView)).getText();
        // first row: the newest album not in the slider
        assertEquals(server.post(14).path("name").asText() + "\n" + server.post(14).path("track").asText(), shown);
        row.performClick();
        assertPlays(shown);

        // a finger stops the cycling and swipes to another slide than the shown one (nor the first)
        slider.stopAutoCycle();
        Await.idle();
        // Goes to slide 2 when slide 1 is shown and to 1 otherwise, so the target differs from the
        // current slide and is never slide 0.
        slider.setCurrentPosition(slider.getCurrentPosition() == 1 ? 2 : 1, false);
        layOut();
        View slide = null;
        // After layout, the slide on screen is the pager child whose left edge equals the pager's
        // scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) slide = pager.getChildAt(i);
        shown = ((TextView) slide.findViewById(R.id.description)).getText().toString();
        slide.performClick();
        assertPlays(shown);

        // new slider items (as a reload brings) replace the slides of the slider already shown
        ((HomeRecyclerAdapter) grid.getAdapter()).setSliderItems(new ArrayList<>(player.getPlaylist().subList(0, 2)));
        layOut();
        assertEquals(2, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
    }

    @Test
    public void eachMenuItemShowsItsSectionAndBackReturnsHome() {
        open();
        View container = main.findViewById(R.id.mainActivity_fragmentContainer);
        int[] items = {R.id.mainMenuSingles, R.id.mainMenuAlbums, R.id.mainMenuVideos, R.id.mainMenuNews,
                R.id.mainMenuSearch, R.id.mainMenuPlaylist, R.id.mainMenuInviteFriends};
        Class<?>[] sections = {MusicListFragment.class, MusicListFragment.class, VideoFragment.class,
                NewsFragment.class, SearchFragment.class, PlayListFragment.class, InviteFriendsFragment.class};
        // Even passes return with Back and odd passes with the Home menu item, so across the seven
        // items both ways back are checked.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // Fragment transactions are queued; running them now lets findFragmentById see the new
            // section at once.
            main.getFragmentManager().executePendingTransactions();
            Await.idle();
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.mainActivity_fragmentContainer);
            assertEquals(sections[i], shown.getClass());
            // Singles and Albums share MusicListFragment and differ only in the KEY_LIST_TYPE
            // argument.
            if (i < 2)
                assertEquals(i == 0 ? MusicListFragment.LIST_TYPE_MUSIC : MusicListFragment.LIST_TYPE_ALBUM,
                        shown.getArguments().getInt(MusicListFragment.KEY_LIST_TYPE));
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals(View.GONE, grid.getVisibility());
            if (i % 2 == 0) main.onBackPressed();
            else shadowOf(main).clickMenuItem(R.id.mainMenuHome);
            main.getFragmentManager().executePendingTransactions();
            Await.idle();
            assertNull(main.getFragmentManager().findFragmentById(R.id.mainActivity_fragmentContainer));
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(View.VISIBLE, grid.getVisibility());
        }
    }

    @Test
    public void retryPopupReloadsTheShownScreen() throws Exception {
        // The proxy is dead before open, so the first home load fails and shows the popup with
        // error_in_fetch_data.
        deadProxy();
        open();
        Await.until("the retry popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog homePopup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_in_fetch_data), shadowOf(homePopup).getMessage().toString());
        AndroidHost.useApiServerAsProxy();
        // The proxy is restored before the tap, so the retry reaches the server and fills the
        // grid.
        homePopup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitGrid();

        // Home request count taken before the section fails, to show later that the section's
        // retry sends no home request.
        int homeLoads = server.requestCount("home");
        deadProxy();
        shadowOf(main).clickMenuItem(R.id.mainMenuSingles);
        main.getFragmentManager().executePendingTransactions();
        // The latest dialog stays the home popup until the section shows its own, so the wait is
        // for any other dialog.
        Await.until("the section's retry popup", () -> ShadowAlertDialog.getLatestAlertDialog() != homePopup);
        AndroidHost.useApiServerAsProxy();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fragmentRecyclerView);
        Await.until("the singles list", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(homeLoads, server.requestCount("home"));
    }

    @Test
    public void keptPostOpensInThePlayerOnce() {
        // The post is packed with GZFactory, as kept in Setting; opening the home screen must hand
        // it to the player once.
        String post = GZFactory.compressPackage(server.post(21).toString());
        Setting.with(app).setNotificationPostJson(post);
        open();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(NowPlayingActivity.KEY_COME_FROM_NOTIFICATION, false));
        assertEquals(post, started.getStringExtra(NowPlayingActivity.KEY_NOTIFICATION_JSON));
        // Cleared after use, so opening the home screen again would not start the player a second
        // time.
        assertNull(Setting.with(app).getNotificationPostJson());
    }
}
