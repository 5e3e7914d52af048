/*
 * Robolectric tests of the player. The PlayerService from AndroidHost.setUp holds the playlist,
 * NowPlayingActivity and VideoFullScreenActivity bind to it, and the ApiServer serves the posts,
 * view and like counts and media URLs. Most tests read server posts through Mapper into Post, copy
 * them into PlayListBean entries, give those to the service, then open the player screen and drive
 * it by clicks, menu items or direct calls. Time passes only on the main looper: playFor moves its
 * clock and Await waits for work on other threads. Player commands are checked as recorded service
 * starts, which the tests deliver to onStartCommand by hand.
 */
package com.nortavex.ganja2music;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.player.PlaylistManager;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.PlayPauseNotification;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;

import stubserver.AndroidHost;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 360x640 dp at xxhdpi is 1080x1920 px, the size the tests lay the window out at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayerTest {

    private Application app;
    private PlayerService service;
    private ApiServer server;
    private ActivityController<NowPlayingActivity> controller;
    private NowPlayingActivity activity;

    @Before
    public void setUp() {
        // The service exists before any screen, so a test can fill its playlist before an activity
        // binds to it.
        service = AndroidHost.setUp();
        server = AndroidHost.apiServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Resetting a player already in END is skipped; a test that destroys the service leaves it
     * there.
     */
    @After
    public void tearDown() {
        // ends the service's progress loop, which runs as long as the player plays
        if (shadowOf(service.getPlayer()).getState() != ShadowMediaPlayer.State.END) service.getPlayer().reset();
    }

    /** Hands the posts to the service as a list screen does and opens the player screen. */
    private void open(boolean autoPlay, int... ids) {
        // auto_play in the default preferences decides whether the prepared item starts by itself;
        // commit writes it at once, before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_play", autoPlay).commit();
        ArrayList<PlayListBean> list = new ArrayList<PlayListBean>();
        for (int id : ids) {
            // Each post takes the path of real data: server JSON read as a Post, then copied into
            // a PlayListBean with its own copies of the files.
            list.add(new PlayListBean(Mapper.createJsonBeanObject(server.post(id).toString(), Post.class)));
        }
        service.setPlaylist(list);
        // Position 0 makes the first id given the entry the screen prepares.
        service.setPlayListPosition(0);
        controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        activity = controller.get();
        // Lets the service connection and the preparation run on the main looper before the test
        // reads the screen.
        Await.idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean playing() {
        return service.getPlayer().isPlaying();
    }

    private void playFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due within that time, so
        // playback progress and completion happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent startedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView popupList() {
        // The application's latest popup window is the one the menu item just opened, and it must
        // still be showing.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.popupPlaylistListView);
    }

    /** The next service start carrying a player command, as Android would hand it to the service. */
    private Intent nextCommand() {
        Intent i;
        // Drains recorded service starts in order and skips those without a PS_COMMAND extra, so
        // each call uses up every start up to and including the command it returns; null means
        // none is left.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.hasExtra(PlayerService.PS_COMMAND)) return i;
        }
        return null;
    }

    @Test
    public void preparesAndShowsTheItemAndCountsAView() {
        // Read before open, because opening the screen is what sends the view.
        final int views = server.views(21);
        open(false, 21);
        assertEquals("Lumen Vale", text(R.id.nowPlayingActivityArtistLabel));
        assertEquals("Lights on the Canal", text(R.id.nowPlayingActivityTitleLabel));
        assertEquals(Integer.toString(views), text(R.id.nowPlayingActivityViewCountLabel));
        assertEquals("2016-05-20", text(R.id.nowPlayingActivityDateLabel));
        // 03:00 means a duration of 180 seconds in minutes:seconds form.
        assertEquals("03:00", text(R.id.nowPlayingActivityTotalTimeLabel));
        assertEquals("http://www.api-host.example/media/s21-128.mp3", service.getCurrentPlayingURL());
        // auto_play is off by default: the prepared item waits for the user
        assertFalse(playing());
        // The view is counted by a background request, so the test waits for the server's number
        // to grow by one.
        Await.until("view counted", new Callable<Boolean>() {
            public Boolean call() {
                return server.views(21) == views + 1;
            }
        });
        Await.until("cover loaded", new Callable<Boolean>() {
            public Boolean call() {
                Drawable cover = ((ImageView) view(R.id.nowPlaying_coverView)).getDrawable();
                // The cover counts as loaded only once its drawable no longer comes from the
                // default artwork resource.
                return cover != null && shadowOf(cover).getCreatedFromResId() != R.drawable.player_default_artwork;
            }
        });
    }

    @Test
    public void relatedListIsLoadedAndATapPlaysOne() {
        open(false, 21);
        final RecyclerView related = (RecyclerView) view(R.id.nowPlayingActivity_relatedRecycler);
        Await.until("related list", new Callable<Boolean>() {
            public Boolean call() {
                return related.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals("Related tracks", text(R.id.nowPlayingActivity_relatedTitleView));
        // Laying out the window creates the related rows as children, so getChildAt(0) is the
        // first row and can take a click.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        related.getChildAt(0).performClick();
        Await.idle();
        assertEquals("Rook and Pine", text(R.id.nowPlayingActivityArtistLabel));
        assertEquals("Open Window", text(R.id.nowPlayingActivityTitleLabel));
        assertEquals("http://www.api-host.example/media/s18-320.mp3", service.getCurrentPlayingURL());
        // Tapping a related post replaces the playlist with that one entry instead of adding to
        // it.
        assertEquals(1, service.getPlaylist().size());
    }

    @Test
    public void playPauseAndStop() {
        open(true, 1);
        assertTrue(playing());
        view(R.id.nowPlayingActivityPauseButton).performClick();
        assertFalse(playing());
        view(R.id.nowPlayingActivityPauseButton).performClick();
        assertTrue(playing());
        // Five seconds of play move the position away from 0, so the reset to 0 by stop can be
        // seen.
        playFor(5000);
        view(R.id.nowPlayingActivityStopButton).performClick();
        Await.idle();
        assertFalse(playing());
        assertEquals(0, service.getPlayer().getCurrentPosition());
        assertEquals(0, ((SeekBar) view(R.id.nowPlayingActivity_playerSeekBar)).getProgress());
    }

    @Test
    public void nextAndPreviousWalkAnAlbumThenThePlaylist() {
        // Post 3 is an album of three files and post 1 a single: next walks the album's files
        // before going on to the next entry.
        open(true, 3, 1);
        ArrayList<String> album = new ArrayList<String>();
        album.add(service.getCurrentPlayingURL());
        for (int i = 0; i < 2; i++) {
            activity.next(null);
            Await.idle();
            album.add(service.getCurrentPlayingURL());
        }
        // Three different URLs after two next calls show each step loaded another file, while the
        // title stays the album's.
        assertEquals(3, new HashSet<String>(album).size());
        assertEquals("Harbor Lights", text(R.id.nowPlayingActivityTitleLabel));
        activity.next(null);
        Await.idle();
        assertEquals("http://www.api-host.example/media/s1-320.mp3", service.getCurrentPlayingURL());
        assertEquals("Morning Static", text(R.id.nowPlayingActivityTitleLabel));
        // at the end of the playlist next does nothing
        activity.next(null);
        Await.idle();
        assertEquals("http://www.api-host.example/media/s1-320.mp3", service.getCurrentPlayingURL());
        assertTrue(playing());
        // From the single, previous goes back to the album's first file, album.get(0), not its
        // last.
        activity.previews(null);
        Await.idle();
        assertEquals("Harbor Lights", text(R.id.nowPlayingActivityTitleLabel));
        assertEquals(album.get(0), service.getCurrentPlayingURL());
        assertTrue(playing());
        // At the first file of the first entry previous stays put and keeps playing.
        activity.previews(null);
        Await.idle();
        assertEquals(album.get(0), service.getCurrentPlayingURL());
        assertTrue(playing());
    }

    @Test
    public void serviceStepsOverEntriesWithoutFiles() {
        ArrayList<PlayListBean> list = new ArrayList<PlayListBean>();
        for (int id : new int[]{3, 8, 2}) {
            list.add(new PlayListBean(Mapper.createJsonBeanObject(server.post(id).toString(), Post.class)));
        }
        // setFiles(null) stores an empty list, so entry 1 has zero files.
        list.get(1).setFiles(null);
        service.setPlaylist(list);
        // No screen is opened; the service loads its current entry by itself.
        service.initPlayerFromCurrentBean();
        Await.idle();
        // Advances until albumListPosition is the last file index, 2 for an album of 3 files.
        while (service.getAlbumListPosition() + 1 < service.getCurrentPlayBean().getFiles().size()) {
            service.nextTrack();
            Await.idle();
        }
        // past the album's last file: the next entry has no files, so nothing is loaded
        String albumEnd = service.getCurrentPlayingURL();
        service.nextTrack();
        Await.idle();
        assertEquals(1, service.getPlayListPosition());
        assertEquals(albumEnd, service.getCurrentPlayingURL());
        // from the entry without files, next goes on to the entry after it
        service.nextTrack();
        Await.idle();
        assertEquals(2, service.getPlayListPosition());
        assertEquals("http://www.api-host.example/media/s2-320.mp3", service.getCurrentPlayingURL());
        assertTrue(playing());
        // after a full stop, previous does nothing, as next does
        service.stop(true);
        service.previousTrack();
        service.nextTrack();
        assertNull(service.getCurrentPlayBean());
    }

    @Test
    public void repeatCyclesWithToastsAndLooping() {
        // The mode starts as Album, so taps go None, Single, Album, and only Single sets looping
        // on the MediaPlayer.
        open(true, 1);
        View repeat = view(R.id.nowPlayingActivityRepeatButton);
        repeat.performClick();
        assertEquals("No repeat", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerService.RepeatMode.None, service.getRepeatMode());
        repeat.performClick();
        assertEquals("Repeat one", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerService.RepeatMode.Single, service.getRepeatMode());
        assertTrue(service.getPlayer().isLooping());
        repeat.performClick();
        assertEquals("Repeat all", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerService.RepeatMode.Album, service.getRepeatMode());
        assertFalse(service.getPlayer().isLooping());
    }

    @Test
    public void albumRepeatAdvancesOnCompletionAndStopsAfterTheLastOtherModesDoNotAdvance() {
        // Two singles and the opening Album mode: completing entry 1 moves on to entry 2, and
        // completing entry 2, the last, stops.
        open(true, 1, 2);
        // Each wait is the media duration plus one second, enough for exactly one completion to
        // fire.
        playFor(AndroidHost.MEDIA_DURATION_MS + 1000);
        assertEquals("Paper Lanterns", text(R.id.nowPlayingActivityTitleLabel));
        assertTrue(playing());
        playFor(AndroidHost.MEDIA_DURATION_MS + 1000);
        assertFalse(playing());
        assertEquals("http://www.api-host.example/media/s2-320.mp3", service.getCurrentPlayingURL());

        activity.previews(null);
        Await.idle();
        // One tap turns Album into None, so the next completion stops on s1 instead of moving on.
        view(R.id.nowPlayingActivityRepeatButton).performClick();
        playFor(AndroidHost.MEDIA_DURATION_MS + 1000);
        assertEquals("http://www.api-host.example/media/s1-320.mp3", service.getCurrentPlayingURL());
        assertFalse(playing());
    }

    @Test
    public void anEntryWithoutFilesToastsAndCloses() {
        ArrayList<PlayListBean> list = new ArrayList<PlayListBean>();
        list.add(new PlayListBean(Mapper.createJsonBeanObject(server.post(2).toString(), Post.class)));
        // With its files gone the only entry has nothing to play.
        list.get(0).setFiles(null);
        service.setPlaylist(list);
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        Await.idle();
        assertEquals("There are no files to play.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addToPlaylistStoresAndRemovesTheRow() {
        open(false, 4);
        PlayListBean bean = service.getCurrentPlayBean();
        // The fave button toggles: the first tap stores the entry with PlaylistManager and the
        // second removes it.
        view(R.id.nowPlayingActivityFaveButton).performClick();
        assertTrue(PlaylistManager.with(app).isBeanExist(bean));
        view(R.id.nowPlayingActivityFaveButton).performClick();
        assertFalse(PlaylistManager.with(app).isBeanExist(bean));
    }

    @Test
    public void likeReachesTheServer() {
        // Read before the call, so one more like on the server shows one request reached it.
        final int likes = server.likes(7);
        open(false, 7);
        activity.setLike(null);
        Await.until("like toast", new Callable<Boolean>() {
            public Boolean call() {
                return "Your like was sent.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(likes + 1, server.likes(7));
    }

    @Test
    public void shareSendsTheSharableLinkOrElseThePlayingUrl() {
        open(false, 9);
        activity.share(null);
        Intent chooser = startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Sola Brightwater - Ember Road"));
        assertTrue(text, text.contains("Download link(s): http://www.api-host.example/post/9/ember-road"));

        // A sharable link of a single space is treated as missing, and the text falls back to the
        // playing URL.
        service.getCurrentPlayBean().setSharableLink(" ");
        activity.share(null);
        text = ((Intent) startedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Download link(s): http://www.api-host.example/media/s9-320.mp3"));
    }

    @Test
    public void downloadListsTheQualitiesAndOpensTheChosenOne() {
        open(false, 10);
        shadowOf(activity).clickMenuItem(R.id.nowPlayingActivityDownloadMenu);
        ListView list = popupList();
        assertEquals(2, list.getAdapter().getCount());
        // getView inflates each row into a parent; a bare FrameLayout is enough to read its text.
        FrameLayout parent = new FrameLayout(activity);
        assertEquals("Download MP3 128", ((TextView) list.getAdapter().getView(0, null, parent)
                .findViewById(R.id.cellSimpleText)).getText().toString());
        assertEquals("Download MP3 320", ((TextView) list.getAdapter().getView(1, null, parent)
                .findViewById(R.id.cellSimpleText)).getText().toString());
        // Position 1 is the 320 row, so the view intent carries the s10-320 URL and the toast
        // names that file.
        list.performItemClick(null, 1, 0);
        Intent download = startedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.api-host.example/media/s10-320.mp3", download.getDataString());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("Saving in .*/s10-320\\.mp3"));
    }

    @Test
    public void buyIsOfferedOnlyWithAShopLink() {
        // Post 21 has a shop link and post 1 has none: Buy shows instead of Download while a shop
        // link is present, and next swaps them back.
        open(false, 21, 1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.nowPlayingActivityBuyMenu).isVisible());
        assertFalse(menu.findItem(R.id.nowPlayingActivityDownloadMenu).isVisible());
        shadowOf(activity).clickMenuItem(R.id.nowPlayingActivityBuyMenu);
        Intent buy = startedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://store.example.com/music/lights-on-the-canal", buy.getDataString());

        activity.next(null);
        Await.idle();
        menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.nowPlayingActivityBuyMenu).isVisible());
        assertTrue(menu.findItem(R.id.nowPlayingActivityDownloadMenu).isVisible());

        // a screen whose service connection has not arrived yet offers no menu so far
        NowPlayingActivity early = Robolectric.buildActivity(NowPlayingActivity.class).create().get();
        assertFalse(early.onPrepareOptionsMenu(new RoboMenu(early)));
    }

    @Test
    public void playlistPopupListsTheEntriesAndPlaysTheChosenOne() {
        open(false, 1, 2, 4);
        shadowOf(activity).clickMenuItem(R.id.nowPlayingActivityPlaylistMenu);
        ListView list = popupList();
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third entry, post 4.
        list.performItemClick(null, 2, 0);
        Await.idle();
        assertEquals("Low Tide Radio", text(R.id.nowPlayingActivityTitleLabel));
        assertEquals("http://www.api-host.example/media/s4-320.mp3", service.getCurrentPlayingURL());
    }

    @Test
    public void videoShowsTheFullScreenButtonThatOpensFullScreen() {
        open(true, 5);
        // A video shows the full-screen button and hides the seek bar on this screen.
        assertEquals(View.VISIBLE, view(R.id.nowPlaying_imgBtnVidoFullScreen).getVisibility());
        assertEquals(View.GONE, view(R.id.nowPlayingActivity_playerSeekBar).getVisibility());
        view(R.id.nowPlaying_imgBtnVidoFullScreen).performClick();
        assertEquals(VideoFullScreenActivity.class.getName(), startedActivity().getComponent().getClassName());
        // Leaving for full screen does not pause playback.
        assertTrue(playing());
    }

    /** Opens the full-screen player the way the player screen's button does. */
    private ActivityController<VideoFullScreenActivity> fullScreen(int... ids) {
        open(true, ids);
        view(R.id.nowPlaying_imgBtnVidoFullScreen).performClick();
        // Built from the very intent the button started, so the full-screen activity gets the same
        // extras.
        ActivityController<VideoFullScreenActivity> full =
                Robolectric.buildActivity(VideoFullScreenActivity.class, startedActivity()).setup();
        Await.idle();
        return full;
    }

    @Test
    public void fullScreenPlayPauseAndSeek() {
        VideoFullScreenActivity full = fullScreen(11).get();
        View button = full.findViewById(R.id.fullScreenVideo_imgBtnPlayAndPause);
        button.performClick();
        assertFalse(playing());
        SeekBar seek = (SeekBar) full.findViewById(R.id.fullScreenVideoActivitySeekbar);
        // a key press on the bar is a change by the user
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Progress and player position are compared directly, so the bar's steps and the player's
        // position share one unit.
        Await.idle();
        assertTrue(seek.getProgress() > 0);
        assertEquals(seek.getProgress(), service.getPlayer().getCurrentPosition());
        button.performClick();
        assertTrue(playing());
    }

    @Test
    public void fullScreenTimesControlsAndBack() {
        final VideoFullScreenActivity full = fullScreen(11).get();
        // 65 seconds of play read as 01:05, that is 1 minute and 5 seconds.
        playFor(65000);
        Await.until("current time", new Callable<Boolean>() {
            public Boolean call() {
                return "01:05".equals(((TextView) full.findViewById(R.id.fullScreenVideo_currentTileLabel)).getText().toString());
            }
        });
        View footer = full.findViewById(R.id.fullScreenVideoActivityFooterHolderLayout);
        // Each call flips the footer between GONE and VISIBLE.
        full.toggleControls(null);
        assertEquals(View.GONE, footer.getVisibility());
        full.toggleControls(null);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Back pauses playback and finishes the full-screen activity.
        full.onBackPressed();
        assertFalse(playing());
        assertTrue(full.isFinishing());
    }

    @Test
    public void fullScreenLeftAndReturnedFollowsThePlayerAgain() {
        ActivityController<VideoFullScreenActivity> full = fullScreen(11);
        // After stop and restart on the same binding, the service's status listener must again be
        // this activity.
        full.pause().stop();
        // Android connects a binding once; the binding kept over the stop brings no new connection
        full.restart().start();
        assertSame(full.get(), service.getStatusListener());
    }

    @Test
    public void fullScreenBeforeItsServiceConnectionTakesTheTextureAndCanBeLeft() {
        open(true, 11);
        ActivityController<VideoFullScreenActivity> full = Robolectric.buildActivity(VideoFullScreenActivity.class).create();
        // the texture can be ready, and the user gone again, before the connection arrives
        full.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // Start, stop and destroy with no connection ever arriving must leave playback running.
        full.start().stop().destroy();
        assertTrue(playing());
    }

    @Test
    public void backFromFullScreenThePlayerScreenFollowsThePlayerAgain() {
        ActivityController<VideoFullScreenActivity> full = fullScreen(5, 11);
        // Paused as the player screen would be beneath the full-screen activity.
        controller.pause();
        full.get().onBackPressed();
        // Android's order on Back: the closing screen pauses, the result (if one was asked for) is
        // delivered, the player screen resumes, then the closing screen stops and is destroyed
        full.pause();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked != null) shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        controller.resume();
        full.stop().destroy();
        // The playlist is posts 5 and 11, so reaching the second title shows the player screen
        // drives the service again.
        activity.next(null);
        Await.idle();
        assertEquals("Copper Sky (Official Video)", text(R.id.nowPlayingActivityTitleLabel));
    }

    private Notification playerNotification() {
        // Looked up by the player notification's fixed id; null means the notification was
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlayPauseNotification.NOTIFY_ID_PLAYER_SERVICE);
    }

    /** Taps a button of the notification as shown now; returns the service start it caused. */
    private Intent press(int button) {
        // bigContentView is a RemoteViews; applying it inflates real views whose clicks fire the
        // notification's pending intents, which Robolectric records as service starts.
        playerNotification().bigContentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        Await.idle();
        return nextCommand();
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDriveTheService() {
        open(true, 17);
        View shown = playerNotification().bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Velvet Weather", ((TextView) shown.findViewById(R.id.notificationLayoutTitleView)).getText().toString());
        assertEquals("Odessa Crane", ((TextView) shown.findViewById(R.id.notificationLayoutArtistView)).getText().toString());

        // The recorded command is delivered by hand, as Android would start the service with it;
        // each delivery gets a new start id.
        service.onStartCommand(press(R.id.notificationLayoutPlayButton), 0, 1);
        assertFalse(playing());
        service.onStartCommand(press(R.id.notificationLayoutPlayButton), 0, 2);
        assertTrue(playing());
        View buttons = playerNotification().bigContentView.apply(app, new FrameLayout(app));
        // Stop and then close are pressed; the first command drained is stop's and the second,
        // close's, also carries PS_CMD_STOP.
        buttons.findViewById(R.id.notificationLayoutStopButton).performClick();
        buttons.findViewById(R.id.notificationLayoutCloseButton).performClick();
        Await.idle();
        Intent stop = nextCommand();
        assertEquals(PlayerService.PS_CMD_STOP, nextCommand().getIntExtra(PlayerService.PS_COMMAND, -1));
        // Delivering the stop button's command stops playback, clears the entry and removes the
        // notification.
        service.onStartCommand(stop, 0, 3);
        assertFalse(playing());
        assertNull(service.getCurrentPlayBean());
        assertNull(playerNotification());
    }

    @Test
    public void ringingPausesAndTheCallReceiverSendsACommand() {
        open(true, 6);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // each phone state broadcast of ordinary use reaches both receivers
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Await.idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the player in the service and makes the call receiver record one
        // PS_CMD_STOP command.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        Await.idle();
        assertFalse(playing());
        Intent command = nextCommand();
        assertNotNull(command);
        assertEquals(PlayerService.PS_CMD_STOP, command.getIntExtra(PlayerService.PS_COMMAND, -1));
        assertNull("one command per call state", nextCommand());

        // a destroyed service releases its player and no longer hears the calls
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
        // After onDestroy the player is in END, and a later ringing leaves it there, so nothing
        // acts on the released player.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.getPlayer()).getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        Await.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.getPlayer()).getState());
    }
}
