/*
 * Runs the main screen: a two-column grid filled from the home request, plus a container where
 * menu sections replace the grid. onCreate binds PlayerService, builds the grid, starts the home
 * request and opens any post kept in Setting. The reply reaches homeListener, which fills the
 * adapter or offers a retry. Taps reach actionTrigger, which hands the tapped list and position to
 * the bound service and opens NowPlayingActivity. showSection and showHome keep the fragment back
 * stack at one entry or none, and switch which of the two views is visible.
 */
package com.nortavex.ganja2music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nortavex.ganja2music.adapter.HomeRecyclerAdapter;
import com.nortavex.ganja2music.assist.ActionTriggerDelegate;
import com.nortavex.ganja2music.assist.Setting;
import com.nortavex.ganja2music.classes.MyFragmentActivity;
import com.nortavex.ganja2music.classes.Retryable;
import com.nortavex.ganja2music.fragments.InviteFriendsFragment;
import com.nortavex.ganja2music.fragments.MusicListFragment;
import com.nortavex.ganja2music.fragments.NewsFragment;
import com.nortavex.ganja2music.fragments.PlayListFragment;
import com.nortavex.ganja2music.fragments.SearchFragment;
import com.nortavex.ganja2music.fragments.VideoFragment;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.response.HomeListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.RestfulHome;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home grid (slider and rows from task "home"). The options menu shows each section in the
 * container in place of the grid; Home and Back show the grid again.
 */
public class MainActivity extends MyFragmentActivity implements Retryable, ActionTriggerDelegate {

    /**
     * Reply of task androidCall, stored by SplashActivity.
     */
    public static String inviteText;

    /**
     * Only one of homeRecycler and fragmentContainer is visible at a time; setHomeShown switches
     * them.
     */
    private RecyclerView homeRecycler;
    private View fragmentContainer;
    /**
     * Holds the grid rows that row taps index through getItems(), and receives the slider list
     * through setSliderItems.
     */
    private HomeRecyclerAdapter adapter;
    /**
     * The list given to setSliderItems; slide taps index into it.
     */
    private ArrayList<PlayListBean> sliderItems = new ArrayList<PlayListBean>();
    /**
     * Set only in onServiceConnected and read by actionTrigger, so it stays null until the binding
     * connects.
     */
    private PlayerService playerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy releases this
        // binding.
        bindService(new Intent(this, PlayerService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);

        homeRecycler = findViewById(R.id.mainActivity_homeRecycler);
        fragmentContainer = findViewById(R.id.mainActivity_fragmentContainer);

        adapter = new HomeRecyclerAdapter(this, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Example with a slider: position 0 spans both columns, positions 1 and 2 share the
            // second row, 3 and 4 the third; without a slider, positions 0 and 1 share the first
            // row.
            @Override
            public int getSpanSize(int position) {
                // The slider, when there is one, is position 0 and takes the whole row.
                return (position == 0 && adapter.isSliderAvailable()) ? 2 : 1;
            }
        });
        homeRecycler.setLayoutManager(layoutManager);
        homeRecycler.setAdapter(adapter);

        // A restored section stays shown after recreation.
        setHomeShown(getFragmentManager().getBackStackEntryCount() == 0);

        // Requested on every creation, recreation after a configuration change included; the reply
        // comes back through homeListener.
        loadHome();

        // A post kept by the start screen is opened once.
        String keptPost = Setting.with(this).getNotificationPostJson();
        if (keptPost != null) {
            Setting.with(this).setNotificationPostJson(null);
            // NowPlayingActivity gets the kept JSON plus both flags, marking a notification post
            // opened from the main screen.
            Intent i = new Intent(this, NowPlayingActivity.class);
            i.putExtra(NowPlayingActivity.KEY_COME_FROM_NOTIFICATION, true);
            i.putExtra(NowPlayingActivity.KEY_COME_FROM_MAIN_MENU, true);
            i.putExtra(NowPlayingActivity.KEY_NOTIFICATION_JSON, keptPost);
            startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(playerServiceConnection);
    }

    // Home
    private void loadHome() {
        // Success and failure both come back through homeListener.
        new RestfulHome(this, "http://www.api-host.example/api2.php", 0).startDownload(homeListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    private RestfulListener homeListener = new RestfulAdapter() {
        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            // A finished request with no response object is handled like a failure and offers a
            // retry.
            HomeListResponse response = (HomeListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            if (response != null) {
                // Kept in the field so actionTrigger indexes slide taps against the same list the
                // adapter shows.
                sliderItems = convertToPlaylist(response.getSlider());
                adapter.setSliderItems(sliderItems);
                // Header rows are added before special rows.
                adapter.addData(convertToPlaylist(response.getHeader()));
                adapter.addData(convertToPlaylist(response.getSpecial()));
            } else {
                popupForRetry(MainActivity.this);
            }
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            popupForRetry(MainActivity.this);
        }
    };

    /**
     * Wraps each Post in a new PlayListBean, keeping the order; an empty list gives an empty
     * result.
     */
    private ArrayList<PlayListBean> convertToPlaylist(ArrayList<Post> posts) {
        ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
        for (Post post : posts)
            items.add(new PlayListBean(post));
        return items;
    }

    // Retryable: reloads the home grid.
    @Override
    public void retry() {
        // Cleared first because homeListener only adds rows; without this, a reload would show the
        // old rows followed by the new ones.
        adapter.clearData();
        loadHome();
    }

    /**
     * Asks to retry what failed: the section shown in the container when it is Retryable, else
     * the activity itself when it is Retryable.
     */
    public static void popupForRetry(final Activity activity) {
        // Static so any screen can use it; the dialog has only a positive button, so dismissing it
        // retries nothing.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_in_fetch_data)
                .setPositiveButton(R.string.main_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resolved when the button is pressed, not when the popup opens. On an
                        // activity that has no fragment in this container, findFragmentById
                        // returns null and the activity itself is used.
                        Fragment section = activity.getFragmentManager().findFragmentById(R.id.mainActivity_fragmentContainer);
                        // Example: a Retryable section in the container gets its own retry; with
                        // the home grid shown, no fragment is found, so MainActivity.retry reloads
                        // the grid.
                        Object shown = (section instanceof Retryable) ? section : activity;
                        // When neither is Retryable, the button only closes the dialog.
                        if (shown instanceof Retryable)
                            ((Retryable) shown).retry();
                    }
                })
                .show();
    }

    // Taps: 1002 a row, 1003 a slide; PARAM_POSITION indexes the matching list.
    @Override
    public void actionTrigger(Object sender, int actionId, HashMap<String, Object> params) {
        int position = (Integer) params.get(HomeRecyclerAdapter.PARAM_POSITION);
        // Any action id other than 1003 uses the grid rows, so a row tap at position 3 passes
        // adapter.getItems() with position 3.
        ArrayList<PlayListBean> list = (actionId == 1003) ? sliderItems : adapter.getItems();
        playerService.setPlaylist(list);
        playerService.setPlayListPosition(position);
        // Starts NowPlayingActivity with no extras, unlike the notification path in onCreate.
        startActivity(new Intent(this, NowPlayingActivity.class));
    }

    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the binder from PlayerService to be a PlayerBinder.
            playerService = ((PlayerService.PlayerBinder) service).getService();
        }

        // playerService keeps its last value when the connection drops.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Sections
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each section choice builds a new fragment instance; an unknown id falls through to
        // super.
        switch (item.getItemId()) {
            case R.id.mainMenuHome:
                showHome();
                return true;
            case R.id.mainMenuSingles:
                showSection(musicList(MusicListFragment.LIST_TYPE_MUSIC));
                return true;
            case R.id.mainMenuAlbums:
                showSection(musicList(MusicListFragment.LIST_TYPE_ALBUM));
                return true;
            case R.id.mainMenuVideos:
                showSection(new VideoFragment());
                return true;
            case R.id.mainMenuNews:
                showSection(new NewsFragment());
                return true;
            case R.id.mainMenuSearch:
                showSection(new SearchFragment());
                return true;
            case R.id.mainMenuPlaylist:
                showSection(new PlayListFragment());
                return true;
            case R.id.mainMenuInviteFriends:
                showSection(new InviteFriendsFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A shown section goes back to the grid in one step, however it was reached; Back leaves
        // the activity only when the grid is shown.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            showHome();
        else
            super.onBackPressed();
    }

    /**
     * The list type travels in the arguments Bundle, which the platform keeps when it recreates
     * the fragment.
     */
    private Fragment musicList(int listType) {
        Bundle args = new Bundle();
        args.putInt(MusicListFragment.KEY_LIST_TYPE, listType);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The back stack holds at most the one shown section, so popping it returns home.
     */
    private void showSection(Fragment section) {
        FragmentManager fm = getFragmentManager();
        // Clears any earlier section first; the pop and the new transaction are queued in this
        // order, so the stack ends with one entry. Example: Videos then News leaves only News, and
        // Back returns to the grid, not to Videos.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(R.id.mainActivity_fragmentContainer, section)
                .addToBackStack(null)
                .commit();
        // Visibility changes at once, while the queued transaction runs later on the main thread.
        setHomeShown(false);
    }

    private void showHome() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; on an empty stack it does
        // nothing.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setHomeShown(true);
    }

    private void setHomeShown(boolean shown) {
        // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
        homeRecycler.setVisibility(shown ? View.VISIBLE : View.GONE);
        fragmentContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
