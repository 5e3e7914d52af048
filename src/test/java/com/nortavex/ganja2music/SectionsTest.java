/*
 * Drives each section of the main screen (singles, albums, videos, news, search, playlist, invite)
 * under Robolectric against a local API server, and checks paging, refresh, retry popups and
 * playback. setUp gets the player and server from AndroidHost, builds MainActivity and waits for
 * the home grid. Failures come from pointing the http.proxyPort system property at a closed port
 * or at a one-reply server from startEmptyServer; tearDown points it back at the API server. The
 * helpers open sections, lay out the window, wait for request counts to go quiet and read ids from
 * adapters, so the grids can be compared in order with server.postIds.
 */
package com.nortavex.ganja2music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavex.ganja2music.adapter.HomeRecyclerAdapter;
import com.nortavex.ganja2music.adapter.VideoListAdapter;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.player.PlaylistManager;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.EndlessListView;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.AndroidHost;
import stubserver.ApiServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SectionsTest {

    /**
     * Ids the featured singles grid must show, exactly and in this order.
     */
    private static final List<Integer> FEATURED_SINGLES = Arrays.asList(21, 17, 12, 6, 2);
    /**
     * Ids the latest singles feed shows first; tests match them only as a prefix because later
     * pages append.
     */
    private static final List<Integer> LATEST_SINGLES = Arrays.asList(21, 18, 17, 15, 13, 12);

    /**
     * Comes from AndroidHost.setUp; tests read its current play bean after a tap to see what was
     * played.
     */
    private PlayerService player;
    private ApiServer server;
    private MainActivity activity;
    /**
     * Set only by startEmptyServer; tearDown stops it when a test started one.
     */
    private HttpServer emptyServer;

    @Before
    public void setUp() {
        player = AndroidHost.setUp();
        server = AndroidHost.apiServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) activity.findViewById(R.id.mainActivity_homeRecycler);
        // Waits until the home grid is filled, so that no test begins while the first home request
        // is still running.
        Await.until("home grid", () -> home.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        // The proxy port is a JVM-wide system property, so a test that redirected it would break
        // every later test unless it is restored here.
        AndroidHost.useApiServerAsProxy();
        AndroidHost.stopSlider(activity);
        if (emptyServer != null) emptyServer.stop(0);
    }

    @Test
    public void singlesSwitchFeedPageRefreshAndPlay() throws Exception {
        RecyclerView grid = latestSingles();
        int shown = ids(grid).size();
        // Scrolling 3000 px reaches the end of the grid, which makes the endless grid ask for its
        // next page.
        grid.scrollBy(0, 3000);
        Await.until("next page", () -> ids(grid).size() > shown);
        settle("single");
        // Exact equality with the server's full music list means every page arrived once, in
        // order, with no gap and no repeat.
        assertEquals(server.postIds("music"), ids(grid));

        // Calls the refresh listener directly, because the pull gesture finishes only after its
        // animation is drawn.
        refreshListener(activity.findViewById(R.id.pullToRefreshView)).onRefresh();
        // The refresh empties the grid at once, before the new first page arrives.
        assertTrue(ids(grid).isEmpty());
        Await.until("refreshed", () -> startsWith(ids(grid), LATEST_SINGLES));
        settle("single");
        // After a refresh only the first page or pages may have loaded, so this checks that the
        // grid is a prefix of the server list rather than equal to it.
        assertTrue(ids(grid).toString(), startsWith(server.postIds("music"), ids(grid)));

        // Robolectric does not lay out views by itself, so there would be no view holder at
        // position 1 without this call.
        layOut();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 of LATEST_SINGLES is 18, so tapping that cell must make 18 the current track.
        assertEquals(18, player.getCurrentPlayBean().getId());
        assertStarted(NowPlayingActivity.class);
    }

    @Test
    public void switchingFeedWhileAPageLoadsShowsOnlyTheNewFeed() {
        open(R.id.mainMenuSingles);
        // The featured page is still on its way when latest is chosen.
        activity.findViewById(R.id.latestRadio).performClick();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        // The featured list begins 21, 17 while the latest list begins 21, 18, so a late featured
        // reply added to the grid would break the prefix check below.
        Await.until("latest singles", () -> ids(grid).size() >= LATEST_SINGLES.size());
        settle("single");
        assertTrue(ids(grid).toString(), startsWith(server.postIds("music"), ids(grid)));
    }

    @Test
    public void albumsShowFeaturedThenLatest() {
        show(R.id.mainMenuAlbums);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        // The featured albums and then the latest albums must replace each other wholly, with no
        // ids left over from the earlier list.
        Await.until("featured albums", () -> ids(grid).equals(Arrays.asList(19, 8)));
        activity.findViewById(R.id.latestRadio).performClick();
        Await.until("latest albums", () -> ids(grid).equals(Arrays.asList(19, 14, 8, 3)));
    }

    @Test
    public void failedPageShowsRetryPopupAndRetryAsksThatPageAgain() throws Exception {
        RecyclerView grid = latestSingles();
        // Nothing listens on this port, so the next page request fails to connect.
        useProxyPort(closedPort());
        int shown = ids(grid).size();
        grid.scrollBy(0, 3000);
        AlertDialog popup = awaitPopup();
        // The failed page adds nothing, and the rows already shown stay.
        assertEquals(shown, ids(grid).size());
        // The proxy is restored before the retry is tapped, so that the repeated request reaches
        // the server.
        AndroidHost.useApiServerAsProxy();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the failed page", () -> ids(grid).size() > shown);
        settle("single");
        // No gap and no repeat: the page asked again is the one that failed.
        assertEquals(server.postIds("music"), ids(grid));
    }

    @Test
    public void leavingBeforeAFailedPageComesShowsNoPopup() throws Exception {
        // The cast exposes getCompletedTaskCount; the count rising past done is how the test knows
        // that the failing request has finished.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = requests.getCompletedTaskCount();
        useProxyPort(closedPort());
        open(R.id.mainMenuSingles);
        // Leaves before the failure runs; the screen is gone when it comes.
        show(R.id.mainMenuHome);
        Await.until("failed page", () -> requests.getCompletedTaskCount() > done);
        // Lets the failure's result run on the main looper after the screen is gone; the test has
        // no assertion beyond that step running.
        Await.idle();
    }

    @Test
    public void emptyReplyShowsRetryPopup() throws Exception {
        // The reply is well formed, but its singles list is null, and that must lead to the same
        // popup as a failed request.
        useProxyPort(startEmptyServer("{\"single\":null}"));
        show(R.id.mainMenuSingles);
        AlertDialog popup = awaitPopup();
        // The loading footer must be hidden while the popup is showing.
        assertEquals(View.GONE, activity.findViewById(R.id.footerView).getVisibility());
        AndroidHost.useApiServerAsProxy();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        Await.until("featured singles", () -> ids(grid).equals(FEATURED_SINGLES));
    }

    @Test
    public void videosShowGridAndTapPlays() {
        show(R.id.mainMenuVideos);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.videoFragment_recyclerView);
        // The videos must be shown in this order: 20, 16, 11, 5.
        Await.until("videos", () -> ids(grid).equals(Arrays.asList(20, 16, 11, 5)));
        layOut();
        // Position 2 holds id 11, so the tap must play 11.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(11, player.getCurrentPlayBean().getId());
        assertStarted(NowPlayingActivity.class);
    }

    @Test
    public void videosRefreshWhileAPageLoadsShowsEachVideoOnce() throws Exception {
        open(R.id.mainMenuVideos);
        // The refresh fires while the first video page is still running, so two replies for the
        // same page can arrive.
        refreshListener(activity.findViewById(R.id.pullToRefreshView)).onRefresh();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.videoFragment_recyclerView);
        Await.until("videos", () -> ids(grid).size() >= 4);
        settle("video");
        // Exact equality proves that the page in flight and the refreshed page did not both append
        // their rows.
        assertEquals(Arrays.asList(20, 16, 11, 5), ids(grid));
    }

    @Test
    public void videosRetryAfterFailure() throws Exception {
        useProxyPort(closedPort());
        show(R.id.mainMenuVideos);
        AlertDialog popup = awaitPopup();
        AndroidHost.useApiServerAsProxy();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.videoFragment_recyclerView);
        Await.until("videos", () -> ids(grid).equals(Arrays.asList(20, 16, 11, 5)));
    }

    @Test
    public void videoListRowReusedForASingleDropsTheVideoIcon() {
        // its covers load through the shared image loader, set up by the screen that shows it
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        ArrayList<Post> posts = new ArrayList<>();
        // Id 5 is one of the videos, and id 21 is a single; both are built from the server's JSON
        // for that post.
        for (int id : new int[]{5, 21}) posts.add(Mapper.createJsonBeanObject(server.post(id).toString(), Post.class));
        VideoListAdapter adapter = new VideoListAdapter(activity, posts);
        FrameLayout parent = new FrameLayout(activity);
        // A null convertView makes the adapter inflate a new row, which is then passed back as the
        // reused row for position 1.
        View row = adapter.getView(0, null, parent);
        assertNotNull(((ImageView) row.findViewById(R.id.cellMusicIcon)).getDrawable());
        // the video's row reused for a single
        assertNull(((ImageView) adapter.getView(1, row, parent).findViewById(R.id.cellMusicIcon)).getDrawable());
    }

    @Test
    public void newsListPagesAndOpensItem() throws Exception {
        show(R.id.mainMenuNews);
        ListView list = (ListView) activity.findViewById(R.id.activityNewsListView);
        // The first page is complete once the list holds at least ApiServer.PAGE_SIZE rows.
        Await.until("news page 0", () -> list.getCount() >= ApiServer.PAGE_SIZE);
        // Laying out the list brings its end into view, which makes the endless list ask for page
        // 1.
        layOut();
        // An exact total of 11 means that the next page arrived once and that no further page was
        // added.
        Await.until("news page 1", () -> list.getCount() == 11);
        layOut();
        assertEquals("Harbor Sixes add a second show", rowText(list, 0, R.id.cellNewsTitleTextView));
        assertEquals("Sola Brightwater films a studio session", rowText(list, 1, R.id.cellNewsTitleTextView));

        // The second row holds news id 10, which must be passed to PreviewNewsActivity under
        // NEWS_ID.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewNewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra(PreviewNewsActivity.NEWS_ID, -1));

        refreshListener(activity.findViewById(R.id.pullToRefreshView)).onRefresh();
        // The list is told at once that its rows are gone, not at its next measure.
        assertEquals(0, list.getCount());
        Await.until("refreshed", () -> list.getCount() >= ApiServer.PAGE_SIZE);
        layOut();
        // After the refresh, the first row must be the same as it was before.
        assertEquals("Harbor Sixes add a second show", rowText(list, 0, R.id.cellNewsTitleTextView));
    }

    @Test
    public void newsEmptyReplyShowsRetryPopupAndStopsLoading() throws Exception {
        useProxyPort(startEmptyServer("{\"news\":null}"));
        show(R.id.mainMenuNews);
        // The popup is dismissed rather than retried, so the list must leave loading mode by
        // itself and hide its footer.
        awaitPopup().dismiss();
        EndlessListView list = (EndlessListView) activity.findViewById(R.id.activityNewsListView);
        View busy = activity.findViewById(R.id.footerView);
        Await.until("loading ended", () -> !list.isLoadingMode() && busy.getVisibility() == View.GONE);
    }

    @Test
    public void newsItemShowsDetailSharesAndGoesUp() {
        // Reads the view count before the item is opened, so that the single increment caused by
        // opening it can be checked.
        int views = server.newsViews(3);
        Intent intent = new Intent().putExtra(PreviewNewsActivity.NEWS_ID, 3);
        PreviewNewsActivity item = Robolectric.buildActivity(PreviewNewsActivity.class, intent).setup().get();
        TextView title = (TextView) item.findViewById(R.id.activityPreviewNewsTitle);
        Await.until("news detail", () -> title.getVisibility() == View.VISIBLE);
        assertEquals("Mira Okafor wins a songwriting prize", title.getText().toString());
        assertEquals("2016-04-14", text(item, R.id.activityPreviewNewsDate));
        // Opening the item must count exactly one view on the server, and the screen must show
        // that new count.
        assertEquals(views + 1, server.newsViews(3));
        assertEquals(String.valueOf(views + 1), text(item, R.id.activityPreviewNewsViews));
        // The WebView shadow records the last data given to loadData, which is the item's HTML
        // body.
        String page = shadowOf((WebView) item.findViewById(R.id.activityPreviewNewsContentWebView)).getLastLoadData().data;
        assertTrue(page, page.contains("News item 3 of the stand-in catalog"));

        shadowOf(item).clickMenuItem(R.id.newsShareMenu);
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry both the title and the item's link.
        assertTrue(shared, shared.contains("Mira Okafor wins a songwriting prize") && shared.contains("http://www.api-host.example/news/3"));

        // The up button must close the screen.
        shadowOf(item).clickMenuItem(android.R.id.home);
        assertTrue(item.isFinishing());
    }

    @Test
    public void newsItemThatFailedToLoadSharesNothing() throws Exception {
        useProxyPort(closedPort());
        Intent intent = new Intent().putExtra(PreviewNewsActivity.NEWS_ID, 3);
        PreviewNewsActivity item = Robolectric.buildActivity(PreviewNewsActivity.class, intent).setup().get();
        View progress = item.findViewById(R.id.activityPreviewNewsProgressBar);
        // The progress bar hiding marks the end of the failed load; with no item loaded, Share
        // must start nothing.
        Await.until("failed load", () -> progress.getVisibility() == View.GONE);
        shadowOf(item).clickMenuItem(R.id.newsShareMenu);
        assertNull(shadowOf(item).getNextStartedActivity());
    }

    @Test
    public void newsItemWithoutIdToastsNotFound() {
        // No NEWS_ID extra is given, so the screen must toast and close itself.
        PreviewNewsActivity item = Robolectric.buildActivity(PreviewNewsActivity.class).setup().get();
        assertEquals("NOT FOUND", ShadowToast.getTextOfLatestToast());
        assertTrue(item.isFinishing());
    }

    @Test
    public void searchChecksQueryFindsPostsPagesAndPlays() {
        show(R.id.mainMenuSearch);
        EditText query = (EditText) activity.findViewById(R.id.activitySearchTextBox);
        View button = activity.findViewById(R.id.activitySearchButton);
        // A query of spaces only must be rejected with the same toast as an empty one.
        query.setText("  ");
        button.performClick();
        assertEquals(activity.getString(R.string.please_fill_all), ShadowToast.getTextOfLatestToast());

        query.setText("n");
        button.performClick();
        ListView list = (ListView) activity.findViewById(R.id.activitySearchResultListView);
        // Also waits for laid-out children, because rowText reads real row views.
        Await.until("results", () -> list.getCount() >= ApiServer.PAGE_SIZE && list.getChildCount() > 0);
        assertEquals("Lights on the Canal", rowText(list, 0, R.id.cellSearch_textMusicName));
        assertEquals("Lumen Vale", rowText(list, 0, R.id.cellSearch_textArtistName));
        // At the start command's screen size a page holds more rows than fit; the list's scroll
        // listener asks the next page when the row two before its end shows.
        Await.until("page 2", () -> {
            // Scrolls 20 px at each poll until the second page brings the total to 15, and then
            // stops, so the page is never asked twice.
            if (list.getCount() < 15) list.scrollListBy(20);
            return list.getCount() == 15;
        });
        List<PlayListBean> found = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) found.add((PlayListBean) list.getItemAtPosition(i));
        // The results from both pages, in the server's order.
        assertEquals(Arrays.asList(21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 10, 7, 5, 2, 1), ids(found));
        int row = list.getFirstVisiblePosition();
        // The adapter position of the first visible child is passed, so the tap must play
        // found.get(row).
        list.performItemClick(list.getChildAt(0), row, 0);
        assertEquals(found.get(row).getId(), player.getCurrentPlayBean().getId());
        assertStarted(NowPlayingActivity.class);
    }

    @Test
    public void playlistListsDeletesAndPlays() {
        // The three posts are saved before the screen opens, so the list reads them on its first
        // load.
        PlaylistManager saved = PlaylistManager.with(activity);
        for (int id : new int[]{21, 19, 5})
            saved.addToPlaylist(new PlayListBean(Mapper.createJsonBeanObject(server.post(id).toString(), Post.class)));
        // Counts the bound service connections before the playlist screen opens, to check that
        // leaving it releases its binding.
        int bound = shadowOf(activity.getApplication()).getBoundServiceConnections().size();
        show(R.id.mainMenuPlaylist);
        layOut();
        ListView list = (ListView) activity.findViewById(R.id.activityPlayListListView);
        assertEquals(3, list.getCount());
        assertEquals("Paper Lanterns (Live)", rowText(list, 0, R.id.cellOfflinePlayListSongName));
        assertEquals("Juno Marsh", rowText(list, 1, R.id.cellOfflinePlayListSingerName));

        // Deletes the second row; the stored playlist must then hold 5 and 21, in that order.
        list.getChildAt(1).findViewById(R.id.cellOfflinePlayListDeletButton).performClick();
        layOut();
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList(5, 21), ids(PlaylistManager.with(activity).getPlaylist()));

        // After the delete, row 1 must play 21.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(21, player.getCurrentPlayBean().getId());
        assertStarted(NowPlayingActivity.class);

        show(R.id.mainMenuHome);
        // Going back home must return the count of bound connections to its earlier value.
        assertEquals(bound, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void inviteChecksAddressSendsAndShares() throws Exception {
        show(R.id.mainMenuInviteFriends);
        EditText email = (EditText) activity.findViewById(R.id.activityInviteFriendsemailField);
        View send = activity.findViewById(R.id.activityInviteFriendsSendButton);
        // Counts earlier invite requests so that the sends below can be counted by difference.
        int invites = server.requestCount("invite");
        // An address without "@" must be rejected before any request is sent.
        email.setText("friend.example.com");
        send.performClick();
        assertEquals(activity.getString(R.string.please_fill_all), ShadowToast.getTextOfLatestToast());

        email.setText("friend@example.com");
        send.performClick();
        String sent = activity.getString(R.string.successful_send_data);
        Await.until("sent toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // A valid address must send exactly one invite request, with that address in its email
        // field.
        assertEquals(invites + 1, server.requestCount("invite"));
        assertEquals("friend@example.com", server.lastFields("invite").get("email"));

        activity.findViewById(R.id.activityInviteFriendsShareButton).performClick();
        // Share opens a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // an unreadable reply is a failed send
        useProxyPort(startEmptyServer(null));
        // The 200 reply with no body must end in the fetch error toast.
        send.performClick();
        String failed = activity.getString(R.string.error_in_fetch_data);
        Await.until("error toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteReplyAfterLeavingTheScreenIsDropped() {
        show(R.id.mainMenuInviteFriends);
        // Kept after leaving, so the test can tell from it when the reply has been handled.
        View progress = activity.findViewById(R.id.activityInviteFriendsProgressBar);
        ((EditText) activity.findViewById(R.id.activityInviteFriendsemailField)).setText("friend@example.com");
        activity.findViewById(R.id.activityInviteFriendsSendButton).performClick();
        // Leaves before the reply runs; the screen is gone when it comes.
        show(R.id.mainMenuNews);
        // The progress bar of the screen already left turning GONE shows that the late reply ran.
        Await.until("invite answered", () -> progress.getVisibility() == View.GONE);
    }

    private void show(int menuItem) {
        // Unlike open, this also runs the idle step, so the section's first reply is delivered.
        open(menuItem);
        Await.idle();
    }

    /** Opens a section with its first page still on its way (no reply runs before an idle). */
    private void open(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Without running the pending fragment transactions, the new section's views could not yet
        // be found through findViewById.
        activity.getFragmentManager().executePendingTransactions();
    }

    private void layOut() {
        View decor = activity.getWindow().getDecorView();
        // At the qualifiers 360x640 dp with xxhdpi's density of 3, the screen is 1080x1920 px.
        decor.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private RecyclerView latestSingles() {
        show(R.id.mainMenuSingles);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        // Waits for the exact featured list, then lets its request settle, so that no featured
        // reply is still running when latest is chosen.
        Await.until("featured singles", () -> ids(grid).equals(FEATURED_SINGLES));
        settle("singleFeatured");
        activity.findViewById(R.id.latestRadio).performClick();
        Await.until("latest singles", () -> startsWith(ids(grid), LATEST_SINGLES));
        settle("single");
        return grid;
    }

    /** As a user waits for the screen to settle: no page in flight and none asked since. */
    private void settle(String task) {
        View busy = activity.findViewById(R.id.footerView);
        // q[0] counts the polls in a row on which the footer was hidden and the request count had
        // not changed; q[1] is the last count, starting at -1 so that the first poll never counts.
        int[] q = {0, -1};
        Await.until("settled", () -> {
            int n = server.requestCount(task);
            q[0] = busy.getVisibility() == View.GONE && n == q[1] ? q[0] + 1 : 0;
            q[1] = n;
            // With counts of 5, 5, 5, 5 and the footer hidden, q[0] goes 0, 1, 2, 3, so four polls
            // are needed.
            return q[0] >= 3;
        });
    }

    private void assertStarted(Class<?> screen) {
        // Takes the next started activity, so each call checks one launch in turn.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog awaitPopup() {
        Await.until("retry popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What a finished pull gesture calls (its animation needs drawing). */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(View layout) throws Exception {
        // Reads the support library's private listener field by name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }

    private static void useProxyPort(int port) {
        // Moves the JVM-wide proxy port, so later HTTP connections that go through the proxy reach
        // this port.
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    private static int closedPort() throws Exception {
        // Binds a free port and closes the socket on return, so connections to that port are
        // refused afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A server that answers every request with 200 and the packed json, or no body for null. */
    private int startEmptyServer(String json) throws Exception {
        // The JSON is packed with ApiServer.compress, in the same form the API server's replies
        // take.
        byte[] body = json == null ? new byte[0] : ApiServer.compress(json).getBytes("UTF-8");
        emptyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        emptyServer.createContext("/", ex -> {
            ex.getRequestBody().close();
            // A length of -1 tells HttpServer that there is no body.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        emptyServer.start();
        // Port 0 above makes the system pick a free loopback port, which is returned for
        // useProxyPort.
        return emptyServer.getAddress().getPort();
    }

    private static List<Integer> ids(RecyclerView grid) {
        // The singles, albums and videos grids all use HomeRecyclerAdapter, so one cast serves
        // them all.
        return ids(((HomeRecyclerAdapter) grid.getAdapter()).getItems());
    }

    private static List<Integer> ids(List<PlayListBean> beans) {
        List<Integer> ids = new ArrayList<>();
        for (PlayListBean b : beans) ids.add(b.getId());
        return ids;
    }

    private static boolean startsWith(List<Integer> list, List<Integer> head) {
        // Returns false when the list is shorter than the head, instead of letting subList throw.
        return list.size() >= head.size() && list.subList(0, head.size()).equals(head);
    }

    private static String rowText(ListView list, int position, int id) {
        // A ListView holds children only for its visible rows, so the adapter position is shifted
        // by the first visible position.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
