/*
 * This activity is the screen for a bound, in-process player service. It turns the service's
 * status callbacks into the time labels, the seek bar and the button icons, and its button
 * handlers drive the service: play, stop, next, previous, repeat, playlist and like. Work that
 * needs the service waits for the binding. onCreate only wires views and starts the bind, and
 * binderCreate, run from onServiceConnected, registers the listener, builds the popups and either
 * prepares the current bean's first file or redraws for a player that is already playing. Each
 * prepare triggers updateUI and a related-posts fetch when it starts, and a duration update, a
 * view-count post and a menu refresh when it ends. Notifications, playlist picks and related-item
 * taps all replace the service's playlist or position before a new URL is prepared.
 */
package com.nortavex.ganja2music;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nortavex.ganja2music.adapter.PopupPlaylistAdapter;
import com.nortavex.ganja2music.adapter.PopupQualityListAdapter;
import com.nortavex.ganja2music.adapter.RelatedRecyclerAdapter;
import com.nortavex.ganja2music.assist.ActionTriggerDelegate;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.ImageHelper;
import com.nortavex.ganja2music.classes.MyFragmentActivity;
import com.nortavex.ganja2music.parts.FileBean;
import com.nortavex.ganja2music.parts.Notification;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.player.PlaylistManager;
import com.nortavex.ganja2music.response.NotificationResponse;
import com.nortavex.ganja2music.response.RelatedResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.services.PlayerStatusListener;
import com.nortavex.ganja2music.uiextentions.PlayPauseNotification;
import com.nortavex.ganja2music.webservices.RestfulRelated;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;
import com.nortavex.ganja2music.webservices.restful.webutiles.RestOperation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One object serves as the service's status listener, the seek bar listener, the video surface
 * callback and the delegate that receives related-item clicks from RelatedRecyclerAdapter.
 */
public class NowPlayingActivity extends MyFragmentActivity implements PlayerStatusListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, ActionTriggerDelegate {
    /**
     * When true, binderCreate replaces the service playlist with the single post decoded from
     * KEY_NOTIFICATION_JSON before it checks for a current bean.
     */
    public static final String KEY_COME_FROM_NOTIFICATION = "KEY_FROM_NOTIFICATION";
    /**
     * Read in onCreate with a default of true; when false, onBackPressed opens MainActivity before
     * finishing.
     */
    public static final String KEY_COME_FROM_MAIN_MENU = "KEY_FROM_MAIN_MENU";
    /**
     * Only consulted when the player is already playing: true means redraw the UI, false means
     * prepare the current bean again.
     */
    public static final String KEY_IS_NOW_PLAYING = "KEY_IS_NOW_PLAYING";
    /**
     * Carries compressed JSON that Mapper.createDecompressedJsonBean turns into a Post.
     */
    public static final String KEY_NOTIFICATION_JSON = "KEY_NOTIFICATION_JSON";
    /**
     * Request code for VideoFullScreenActivity; onActivityResult acts only on this code.
     */
    private static final int FULL_SCREEN_VIDEO_REQ_CODE = 1000;


    /**
     * Null until onServiceConnected, and nearly every handler dereferences it.
     */
    private PlayerService playerService;
    /**
     * Pads minutes and seconds to at least two digits in createFormattedTimeStamp.
     */
    private DecimalFormat formatter = new DecimalFormat("00");
    private TextView totalTimeLabel;
    private TextView currentTimeLabel;
    private TextView artistLabel;
    private TextView titleLabel;
    private SeekBar seekBar;
    private ImageView coverView;
    private ImageView blurCoverView;
    private TextView viewsLabel;
    private TextView dateLabel;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageButton playPauseButton;
    private ImageButton btnStop;
    private ImageButton faveButton;
    private ImageButton repeatButton;
    private RecyclerView relatedRecycler;
    /**
     * Defaults to true when the launching intent lacks the extra.
     */
    private boolean comeFromMainMenu;
    /**
     * Created in binderCreate, so showBusy and dismissBusy depend on the binding having happened.
     */
    private PopupWindow busyPopup;
    /**
     * Rebuilt by loadBeanFromPlaylist after each pick, so its adapter reflects the new position.
     */
    private PopupWindow playlistPopup;
    /**
     * Built anew on every showQualityList call, so it always lists the dependencies of the file
     * that is current at that moment.
     */
    private PopupWindow qualityPopup;
    private RelatedRecyclerAdapter relatedAdapter;
    private SurfaceView videoSurface;
    private ImageButton imgBtnVideoFullScreen;
    /**
     * Set by updateUI only when the bean type equals "video" exactly, with case mattering; play
     * and onMediaPrepared branch on it.
     */
    private boolean isVideo = false;

    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been established.
            // Because we have bound to a explicit service that we know is running in our own process,
            // we can cast its IBinder to a concrete class and directly access it.
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            // The service reference must be in place before binderCreate, which uses it at once.
            playerService = binder.getService();
            binderCreate();
            // A menu prepared before the binding was left hidden, so it is prepared again now.
            invalidateOptionsMenu();
        }

        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been lost unexpected,
            // through process crash or killing.
            // Because it runs in our same process, we should never see this happen.
            playerService.setStatusListener(null);
            // The listener is cleared before finishing, so the service stops calling into this
            // closing activity.
            finish();
        }
    };

    /**
     * The target view is hidden while loading, with the default artwork set behind it. When
     * loading finishes it is shown with a copy of the bitmap rounded to a radius of 10; when
     * loading fails it is shown with the default artwork.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Hidden during the load, so a stale bitmap does not flash; resetViewBeforeLoading is
            // false in displayOptions, so the view is not cleared for us.
            view.setVisibility(View.INVISIBLE);
            coverView.setImageResource(R.drawable.player_default_artwork);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            view.setVisibility(View.VISIBLE);
            int screenWidthSize = Assist.getDisplaySize(NowPlayingActivity.this, true).getWidth();
            coverView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap, 10));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * The related title shows a loading text until the call ends or fails. The response is read
     * from PARAM_RESPONSE_OBJ, and a null item list leaves the adapter's old items in place.
     */
    private RestfulListener relatedServiceListener = new RestfulListener() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            Assist.logInfo("NowPlayingActivity:onRestfulStart: BEGIN");
            // The title view is looked up on each callback instead of being kept in a field.
            TextView titleView = findViewById(R.id.nowPlayingActivity_relatedTitleView);
            titleView.setText(R.string.related_tracks_loading);
        }

        @Override
        public void onProgressUpdate(String url, HashMap<String, Object> params) {
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            // The restful layer hands back the parsed response under this key; the code assumes it
            // is a non-null RelatedResponse.
            RelatedResponse relatedPosts = (RelatedResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            TextView titleView = findViewById(R.id.nowPlayingActivity_relatedTitleView);
            titleView.setText(R.string.related_tracks);

            if (relatedPosts.getItems() != null) {
                Assist.logInfo("NowPlayingActivity:onRestfulFinished: Count: " + relatedPosts.getItems().size());
                // The adapter's list is replaced whole, not appended to.
                relatedAdapter.setItems(relatedPosts.getItems());
            }
        }

        @Override
        public void onRestfulFailed(Exception e, HashMap<String, Object> params) {
            // On failure the title returns to its normal text and the earlier related list stays
            // on screen.
            Assist.logInfo("NowPlayingActivity:onRestfulFailed: Failed !!!");
            ((TextView) findViewById(R.id.nowPlayingActivity_relatedTitleView)).setText(R.string.related_tracks);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView; with overlay mode the
        // content is laid out under the action bar instead of below it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.actionbar_bg)));
        // The stacked action bar gets a translucent color given as an ARGB string.
        ab.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#550000ff")));

        setContentView(R.layout.activity_now_playing);

        // Getting actionbar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        setTitle(R.string.now_playing);

        // This runs after setContentView because it looks up the player layout in the inflated
        // view tree.
        adjustPlayerSize();

        playPauseButton = findViewById(R.id.nowPlayingActivityPauseButton);
        btnStop = findViewById(R.id.nowPlayingActivityStopButton);
        seekBar = findViewById(R.id.nowPlayingActivity_playerSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Hidden until onMediaPrepared, which sets its max to the duration in milliseconds.
        seekBar.setVisibility(View.INVISIBLE);

        imgBtnVideoFullScreen = findViewById(R.id.nowPlaying_imgBtnVidoFullScreen);
        totalTimeLabel = findViewById(R.id.nowPlayingActivityTotalTimeLabel);
        currentTimeLabel = findViewById(R.id.nowPlayingActivityCurrentTileLabel);
        artistLabel = findViewById(R.id.nowPlayingActivityArtistLabel);
        titleLabel = findViewById(R.id.nowPlayingActivityTitleLabel);
        viewsLabel = findViewById(R.id.nowPlayingActivityViewCountLabel);
        dateLabel = findViewById(R.id.nowPlayingActivityDateLabel);
        relatedRecycler = findViewById(R.id.nowPlayingActivity_relatedRecycler);
        coverView = findViewById(R.id.nowPlaying_coverView);
        blurCoverView = findViewById(R.id.nowPlayingActivityBackground);
        videoSurface = findViewById(R.id.nowPlayingActivitySurfaceView);
        // Surface callbacks attach the player's display once the surface exists.
        videoSurface.getHolder().addCallback(this);
        faveButton = findViewById(R.id.nowPlayingActivityFaveButton);
        repeatButton = findViewById(R.id.nowPlayingActivityRepeatButton);


        comeFromMainMenu = getIntent().getBooleanExtra(KEY_COME_FROM_MAIN_MENU, true);

        Intent intent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the rest of the setup
        // continues asynchronously in onServiceConnected.
        bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);

        // The second argument makes this activity the delegate, so related-item taps arrive in
        // actionTrigger with action id 1002.
        relatedAdapter = new RelatedRecyclerAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        relatedRecycler.setLayoutManager(layoutManager);
        relatedRecycler.setAdapter(relatedAdapter);
        // Nested scrolling is turned off so the recycler scrolls as part of the outer
        // NestedScrollView rather than on its own.
        relatedRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Order matters here. The global image loader is configured before initImageLoader and
     * updateUI use it, the listener is registered before any prepare so the callbacks reach this
     * activity, and a notification playlist is installed before the current-bean check so such a
     * launch has a bean to play.
     */
    private void binderCreate() {
        Assist.logInfo("Pass1");
        configImageLoader();
        // Without this registration, onPreparingStarted and onMediaPrepared would never reach the
        // screen and the busy popup would stay open.
        playerService.setStatusListener(this);
        boolean comeFromNotification = getIntent().getBooleanExtra(KEY_COME_FROM_NOTIFICATION, false);

        // Come from Notification
        if (comeFromNotification)
            comeFromNotificationOperation();

        // Bring UI out if playerService has no item or playlist
        if (playerService.getCurrentPlayBean() == null) {
            // With no current bean there is nothing to show, so the activity leaves before
            // building popups that read the bean's type.
            finish();
            return;
        }

        Assist.logInfo("Pass2");

        // initPlaylistPopup reads getCurrentPlayBean().getType(), so it has to come after the null
        // check above.
        initBusyPopup();
        initPlaylistPopup();
        initImageLoader();

        if (playerService.getCurrentPlayBean() == null) {
            finish();
            PlayPauseNotification.cancelNotification(this);
            return;
        }

        Assist.logInfo("Pass3");

        // A player that is not playing counts as a first start, and the current bean's first file
        // is prepared. For example, an album bean with three files starts at files.get(0).
        if (!playerService.getPlayer().isPlaying()) {
            Assist.logInfo("Pass5");
            // First time playing
            // Bring ui out if no file is available ro play
            if (playerService.getCurrentPlayBean().getFiles().isEmpty()) {
                Assist.showToastLong(this, getString(R.string.no_files_to_play));
                finish();
                return;
            }

            Assist.logInfo("Pass6");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With viaLayout true the popup is posted to its content view's queue rather
                    // than shown at once.
                    showBusy(true);
                }
            });

            // The busy popup stays up until onMediaPrepared calls dismissBusy.
            playerService.initPlayer(playerService.getCurrentPlayBean().getFiles().get(0).getUrl());
            // The pause icon is shown in advance, because playback is expected once preparation
            // finishes.
            playPauseButton.setImageResource(R.drawable.player_pause);
        } else {
            Assist.logInfo("Pass4");
            // I am second time and already preparing or prepared
            boolean isNowPlaying = getIntent().getBooleanExtra(KEY_IS_NOW_PLAYING, false);
            // Do not prepare player again if already prepared
            if (!isNowPlaying) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBusy(true);
                    }
                });

                // Preparation goes through the service's current bean, so the usual prepare
                // callbacks redraw the screen.
                playerService.initPlayerFromCurrentBean();
            } else
                // Update Info and Cover immediately
                updateUI();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nowPlayingActivityBuyMenu:
                buySong();
                break;

            case R.id.nowPlayingActivityDownloadMenu:
                // The menu path passes null for the view, which doDownload ignores.
                doDownload(null);
                break;

            case R.id.nowPlayingActivityPlaylistMenu:
                showPlaylist();
                break;

            // Android home
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, including ids that no case handles.
        return true;
    }

    /**
     * The menu is rebuilt on every prepare, and items are addressed by index, so the order in
     * now_playing_menu must stay fixed. The method returns false, and so hides the menu, until the
     * service is bound and has a current bean. getShopLink() must not be null here, because trim()
     * is called on it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stays false, which hides the menu, unless the service is bound and has a bean;
        // onServiceConnected calls invalidateOptionsMenu so this runs again after binding.
        boolean result = false;
        menu.clear();
        getMenuInflater().inflate(R.menu.now_playing_menu, menu);
        // The first three items are forced into the action bar.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (playerService != null && playerService.getCurrentPlayBean() != null) {
            // A blank shop link hides index 1, and any other value hides index 0, so only one of
            // the first two items is ever shown.
            if (playerService.getCurrentPlayBean().getShopLink().trim().isEmpty()) {
                menu.getItem(1).setVisible(false);
            } else
                menu.getItem(0).setVisible(false);
            result = true;
            invalidateOptionsMenu();
        }

        return result;
    }

    /**
     * Sets the player area's height to 1.75 times the screen width, truncated to int; a screen 720
     * px wide gives 1260 px.
     */
    private void adjustPlayerSize() {
        View playerLayout = findViewById(R.id.nowPlayingActivity_playerLayout);
        LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) playerLayout.getLayoutParams();
        int scrWidth = Assist.getDisplaySize(this, false).getWidth();
        playerLayoutParams.height = (int) (scrWidth * 1.75);
        playerLayout.setLayoutParams(playerLayoutParams);
    }

    /**
     * Decodes the post carried in the intent, installs it as a one-entry playlist and selects
     * position 0, so getCurrentPlayBean returns it afterwards.
     */
    private void comeFromNotificationOperation() {
        String notifyJson = getIntent().getStringExtra(KEY_NOTIFICATION_JSON);
        Post postViewNotify = Mapper.createDecompressedJsonBean(notifyJson, Post.class);
        ArrayList<PlayListBean> playList = new ArrayList<PlayListBean>();
        playList.add(new PlayListBean(postViewNotify));
        playerService.setPlaylist(playList);
        playerService.setPlayListPosition(0);
    }

    /**
     * The cover is cached in memory and on disk and scaled to the view's exact size; the view
     * keeps its old image until onLoadingStarted hides it.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    private void processForNotification(NotificationResponse response) {
        ArrayList<PlayListBean> playList = new ArrayList<PlayListBean>();
        for (Notification notify :
                response) {
            Post post = Mapper.createJsonBeanObject(notify.getPost(), Post.class);
            playList.add(new PlayListBean(post));
        }
        playerService.setPlaylist(playList);
        playerService.setPlayListPosition(0);
    }

    /**
     * The busy popup spans the full width and wraps its content height; showBusy centers it, and
     * dismissBusy closes it when a prepare finishes.
     */
    private void initBusyPopup() {
        busyPopup = new PopupWindow(this);
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflate.inflate(R.layout.busy_popup, null);
        Assist.overrideFonts(this, popupView, "GOTHAM.TTF");
        busyPopup.setAnimationStyle(R.style.popupAnimationStyle);
        busyPopup.setContentView(popupView);
        busyPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        busyPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        busyPopup.setFocusable(true);
        busyPopup.setOutsideTouchable(false);
    }

    /**
     * The popup is full screen and focusable, and its adapter is handed the service itself.
     * Whether the bean type is "music", compared without case, tells the adapter if it lists
     * playlist tracks.
     */
    private void initPlaylistPopup() {
        playlistPopup = new PopupWindow(this);
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflate.inflate(R.layout.popup_playlist, null);
        Assist.overrideFonts(this, popupView, "GOTHAM.TTF");
        playlistPopup.setAnimationStyle(R.style.popupAnimationStyle);
        playlistPopup.setContentView(popupView);
        playlistPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        playlistPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        playlistPopup.setFocusable(true);
        playlistPopup.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.popupPlaylistListView);
        final PopupPlaylistAdapter adapter = new PopupPlaylistAdapter(this, playerService);
        listView.setAdapter(adapter);
        adapter.setIsTrack(playerService.getCurrentPlayBean().getType().equalsIgnoreCase("music"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is hidden before loading starts, so the busy popup that
                // loadBeanFromPlaylist shows does not open behind it.
                hidePlaylist();
                loadBeanFromPlaylist(position);
            }
        });
    }

    /**
     * Reuses the popup_playlist layout for quality choices. The file index is 0 for "music" or
     * "video" beans and the album position otherwise; an album at position 2 lists
     * files.get(2).getDependencies().
     */
    private void initQualityListPopup() {
        qualityPopup = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.popup_playlist, null);
        Assist.overrideFonts(this, popupView, "GOTHAM.TTF");
        qualityPopup.setAnimationStyle(R.style.popupAnimationStyle);
        qualityPopup.setContentView(popupView);
        qualityPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        qualityPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        qualityPopup.setFocusable(true);
        qualityPopup.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.popupPlaylistListView);

        boolean isTrack = playerService.getCurrentPlayBean().getType().equalsIgnoreCase("music");
        boolean isVideo = playerService.getCurrentPlayBean().getType().equalsIgnoreCase("video");
        int index = 0;
        if (!isTrack && !isVideo)
            index = playerService.getAlbumListPosition();
        final PopupQualityListAdapter adapter = new PopupQualityListAdapter(playerService.getCurrentPlayBean().getFiles().get(index).getDependencies(), isTrack);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                qualityPopup.dismiss();
                // The tapped dependency's URL goes to downloadSongWithURL once the popup has
                // closed.
                downloadSongWithURL(adapter.getItems().get(position).getUrl());
            }
        });
    }

    private void showQualityList() {
        initQualityListPopup();
        qualityPopup.showAtLocation(qualityPopup.getContentView(), Gravity.CENTER, 0, 0);
    }

    private void showPlaylist() {
        playlistPopup.showAtLocation(playlistPopup.getContentView(), Gravity.CENTER, 0, 0);
    }

    private void hidePlaylist() {
        playlistPopup.dismiss();
    }

    /**
     * viaLayout true defers the show through the content view's message queue, as binderCreate
     * does; false shows it at once, as next, previews, loadBeanFromPlaylist and
     * onPlayBackCompleted do.
     */
    private void showBusy(boolean viaLayout) {
        if (viaLayout)
            busyPopup.getContentView().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    busyPopup.showAtLocation(busyPopup.getContentView(), Gravity.CENTER, 0, 0);
                                                }
                                            }
            );
        else
            busyPopup.showAtLocation(busyPopup.getContentView(), Gravity.CENTER, 0, 0);
    }

    private void dismissBusy() {
        busyPopup.dismiss();
    }

    /**
     * Accepts a View so it can act as a click handler; the options menu passes null.
     */
    public void doDownload(View view) {
        showQualityList();
    }

    /**
     * Toggles on the player's real state. A pause shrinks the cover to 0.9 scale and a resume
     * restores it to 1.0, each animated over 200 ms.
     */
    public void play(View view) {
        if (playerService.getPlayer().isPlaying()) {
            playerService.pause();
            playPauseButton.setImageResource(R.drawable.player_play);
            coverView.animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(200)
                    .start();
        } else {
            playerService.play();
            playPauseButton.setImageResource(R.drawable.player_pause);
            coverView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .start();
        }

        // This check runs after the toggle. For a video that ended up not playing, it starts
        // playback again and opens the full-screen activity; onActivityResult handles the return.
        if (isVideo && !playerService.getPlayer().isPlaying()) {
            playerService.play();
            Intent intentVideo = new Intent(this, VideoFullScreenActivity.class);
            startActivityForResult(intentVideo, FULL_SCREEN_VIDEO_REQ_CODE);
        }
    }

    /**
     * Also called from onMediaPrepared when auto_play is off, so a freshly prepared item waits at
     * position 0 with the play icon showing.
     */
    public void stop(View view) {
        coverView.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(200)
                .start();
        playerService.stop(false);
        playPauseButton.setImageResource(R.drawable.player_play);
        seekBar.setProgress(0);
    }

    /**
     * For albums, the next file in the album or the next playlist entry allows a move; otherwise
     * only the playlist counts. With four album files at album position 3 and a one-entry
     * playlist, 3+1<4 and 0+1<1 are both false, so nothing happens.
     */
    public void next(View view) {
        boolean isAlbum = playerService.getCurrentPlayBean().getType().equalsIgnoreCase("album");
        boolean next = false;
        if (isAlbum) {
            if (playerService.getAlbumListPosition() + 1 < playerService.getCurrentPlayBean().getFiles().size())
                next = true;
            else if (playerService.getPlayListPosition() + 1 < playerService.getPlaylist().size())
                next = true;
        } else {
            if (playerService.getPlayListPosition() + 1 < playerService.getPlaylist().size())
                next = true;
        }

        if (next) {
            // The busy popup appears only when a move actually happens; nextTrack then chooses
            // file or entry.
            showBusy(false);
            playerService.nextTrack();
            playPauseButton.setImageResource(R.drawable.player_pause);
        }
    }

    /**
     * Mirrors next with zero checks: an album may go back while either its album position or its
     * playlist position is above 0.
     */
    public void previews(View view) {
        boolean isAlbum = playerService.getCurrentPlayBean().getType().equalsIgnoreCase("album");
        boolean pre = false;

        if (isAlbum) {
            if (playerService.getAlbumListPosition() != 0)
                pre = true;
            else if (playerService.getPlayListPosition() != 0)
                pre = true;
        } else {
            if (playerService.getPlayListPosition() != 0)
                pre = true;
        }

        if (pre) {
            showBusy(false);
            playerService.previousTrack();
            playPauseButton.setImageResource(R.drawable.player_pause);
        }
    }

    /**
     * Cycles None, then Single, then Album, then back to None. Single sets MediaPlayer looping so
     * the file repeats on its own; the step to Album turns looping off, so the step to None does
     * not need to.
     */
    public void repeat(View view) {
        switch (playerService.getRepeatMode()) {
            case Single:
                playerService.setRepeatMode(PlayerService.RepeatMode.Album);
                repeatButton.setImageResource(R.drawable.player_repeat_all);
                playerService.getPlayer().setLooping(false);
                Assist.showToastShort(this, getString(R.string.around_all));
                break;
            case Album:
                playerService.setRepeatMode(PlayerService.RepeatMode.None);
                repeatButton.setImageResource(R.drawable.player_repeat_none);
                Assist.showToastShort(this, getString(R.string.repeat_none));
                break;
            // None
            default:
                playerService.setRepeatMode(PlayerService.RepeatMode.Single);
                playerService.getPlayer().setLooping(true);
                repeatButton.setImageResource(R.drawable.player_repeat_single);
                Assist.showToastShort(this, getString(R.string.repeat_single));
                break;
        }
    }

    /**
     * Toggles the current bean's membership in the stored playlist, and the icon shows the pressed
     * state while it is stored.
     */
    public void addToPlayList(View view) {
        if (!PlaylistManager.with(this).isBeanExist(playerService.getCurrentPlayBean())) {
            PlaylistManager.with(this).addToPlaylist(playerService.getCurrentPlayBean());
            faveButton.setImageResource(R.drawable.player_add2playlist_pressed);
        } else {
            PlaylistManager.with(this).removeFromPlaylist(playerService.getCurrentPlayBean());
            faveButton.setImageResource(R.drawable.player_add2playlist);
        }
    }

    /**
     * Posts task=setLike with the bean id on a background thread so the network call stays off the
     * UI thread. The id is read before the thread starts, and both toasts go back through
     * runOnUiThread.
     */
    public void setLike(View view) {
        final String params[] = {"task", "post"};
        final String values[] = {"setLike", Integer.toString(playerService.getCurrentPlayBean().getId())};
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RestOperation.doPost("http://www.music-api.example/api2.php", params, values, AbstractRestful.REQUEST_TIMEOUT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Assist.showToastShort(NowPlayingActivity.this, getString(R.string.your_like_submit));
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Assist.showToastShort(NowPlayingActivity.this, getString(R.string.error_in_like_submit));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * The download text defaults to the URL now playing and is replaced by the sharable link when
     * that is non-blank, with each "||" turned into a newline; "a||b" becomes "a" and "b" on two
     * lines.
     */
    public void share(View view) {
        PlayListBean bean = playerService.getCurrentPlayBean();
        // Sending text
        String shareText;
        // DownloadURL
        String downloadURL = playerService.getCurrentPlayingURL();
        if (bean.getSharableLink() != null && !bean.getSharableLink().trim().equals(""))
            downloadURL = bean.getSharableLink().replace("||", "\n");

        // Body
        shareText = "Ganja2Music Android Application";
        shareText += "\n\n";
        shareText += bean.getName() + " - " + bean.getTrack() + "\n\n";
        shareText += bean.getPostUrl() + "\n\n";
        shareText += "Download link(s): " + downloadURL + "\n\n";
        // A null sharable cover adds nothing, which keeps the literal "null" out of the shared
        // text.
        shareText += bean.getSharableCover() == null ? "" : bean.getSharableCover();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share on:"));
    }

    private String[] separateLinksWithDelimiter(String linksStr, String del) {
        int pos = linksStr.indexOf(del);
        int dLen = del.length();
        String part1 = linksStr.substring(0, pos);
        String part2 = linksStr.substring(pos + dLen);
        return new String[]{part1, part2};
    }

    /**
     * A null type becomes "", so the comparison cannot throw. Video beans hide the seek bar,
     * play/pause, stop and time labels and show the full-screen button; other beans do the reverse
     * and hide the surface.
     */
    private void updateUI() {
        String type = playerService.getCurrentPlayBean().getType();
        type = type == null ? "" : type;
        isVideo = type.equals("video");

        if (isVideo) {
            imgBtnVideoFullScreen.setImageResource(R.mipmap.video_player);
            seekBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            imgBtnVideoFullScreen.setVisibility(View.VISIBLE);
            totalTimeLabel.setVisibility(View.GONE);
            currentTimeLabel.setVisibility(View.GONE);
            btnStop.setVisibility(View.GONE);
        } else {
            btnStop.setVisibility(View.VISIBLE);
            totalTimeLabel.setVisibility(View.VISIBLE);
            currentTimeLabel.setVisibility(View.VISIBLE);
            imgBtnVideoFullScreen.setVisibility(View.GONE);
            videoSurface.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
        }

        // Load cover view
        imageLoader.displayImage(playerService.getCurrentPlayBean().getCover(), coverView, displayOptions, imageLoadingListener);
        PlayListBean bean = playerService.getCurrentPlayBean();

        // Update icons
        playPauseButton.setImageResource(playerService.getPlayer().isPlaying() ? R.drawable.player_pause : R.drawable.player_play);

        // Update texts
        artistLabel.setText(bean.getName());
        titleLabel.setText(bean.getTrack());
        // For scroll title in one line
        titleLabel.setSelected(true);
        viewsLabel.setText(Integer.toString(bean.getViews()));
        dateLabel.setText(bean.getDate());
        faveButton.setImageResource(PlaylistManager.with(this).isBeanExist(bean) ? R.drawable.player_add2playlist_pressed : R.drawable.player_add2playlist);
        // Looping takes priority and shows the single icon; otherwise None shows the none icon and
        // Album shows the repeat-all icon.
        repeatButton.setImageResource(playerService.getPlayer().isLooping() ? R.drawable.player_repeat_single
                : playerService.getRepeatMode() == PlayerService.RepeatMode.None ? R.drawable.player_repeat_none : R.drawable.player_repeat_all);
    }

    /**
     * Rewinds to 0 and starts playback before the full-screen activity opens.
     */
    public void startActVideoFullScreen(View view) {
        playerService.getPlayer().seekTo(0);
        playerService.play();
        Intent i = new Intent(this, VideoFullScreenActivity.class);
        startActivityForResult(i, FULL_SCREEN_VIDEO_REQ_CODE);
    }

    /**
     * Offline, nothing is requested, and the related title and list keep their previous state.
     */
    private void fetchRelated(int itemId) {
        if (Assist.isNetworkConnected(this)) {
            RestfulRelated relatedRequest = new RestfulRelated("http://www.music-api.example/api2.php", 0, itemId);
            relatedRequest.startDownload(relatedServiceListener, AbstractRestful.REQUEST_TIMEOUT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared before the unbind, so the service stops calling into this
        // destroyed activity.
        playerService.setStatusListener(null);
        unbindService(playerServiceConnection);
    }


    // Method related to Player Service Status Callback ********************************************
    @Override
    public void onMediaPrepared(MediaPlayer mp) {
        // Called once per prepare. It shows the duration, closes the busy popup, sets the seek
        // range in milliseconds for audio, counts a view and refreshes the menu. A 215000 ms track
        // shows "03:35".
        totalTimeLabel.setText(createFormattedTimeStamp(playerService.getPlayer().getDuration()));
        dismissBusy();
        if (!isVideo) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(playerService.getPlayer().getDuration());
        }
        increaseViewsCount();
        invalidateOptionsMenu();
        boolean autoPlayActive = PreferenceManager.getDefaultSharedPreferences(NowPlayingActivity.this).getBoolean("auto_play", false);
        // auto_play defaults to false, so unless the preference is on, each prepared item is
        // stopped instead of playing.
        if (!autoPlayActive)
            stop(null);
    }

    @Override
    public void onPreparingStarted(MediaPlayer mp) {
        // Each new item redraws the screen and refetches related posts for its id.
        updateUI();
        fetchRelated(playerService.getCurrentPlayBean().getId());
    }

    @Override
    public void onBufferedStatusChanged(MediaPlayer mp, int percentage) {
        // At 100 the label shows the duration; below that it shows the percent, so 42 gives
        // "(42%)".
        if (percentage == 100)
            totalTimeLabel.setText(createFormattedTimeStamp(mp.getDuration()));
        else
            totalTimeLabel.setText(String.format(Locale.US, "(%d%%)", percentage));
    }

    @Override
    public void onProgressChanged(MediaPlayer mp, int position) {
        // The position is in milliseconds, the same unit as the seek bar's max.
        seekBar.setProgress(position);
        seekBar.invalidate();
        currentTimeLabel.setText(createFormattedTimeStamp(position));
    }

    @Override
    public void onPlayBackCompleted(MediaPlayer mp) {
        // Only in Album repeat mode is the busy popup shown; it stays until the next
        // onMediaPrepared dismisses it.
        if (playerService.getRepeatMode() == PlayerService.RepeatMode.Album)
            showBusy(false);
    }

    private String createFormattedTimeStamp(int timeInMillis) {
        // Integer division drops milliseconds and minutes are not capped at 60: 125400 ms gives 2
        // min 5 s, "02:05", and 6000000 ms gives "100:00".
        int seconds = timeInMillis / 1000;
        int min = seconds / 60;
        seconds %= 60;
        return String.format("%s:%s", formatter.format(min), formatter.format(seconds));
    }

    private void increaseViewsCount() {
        final String params[] = {"task", "post"};
        // Sends task=setView with the current id on a background thread; a failure is swallowed
        // and shows nothing.
        final String values[] = {"setView", Integer.toString(playerService.getCurrentPlayBean().getId())};
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RestOperation.doPost("http://www.music-api.example/api2.php", params, values, AbstractRestful.REQUEST_TIMEOUT);
                } catch (IOException e) {
                }
            }
        });
        thread.start();
    }

    private void downloadSongWithURL(final String url) {
        // The URL goes to an external handler, and the toast names the Downloads directory plus
        // the URL's last path segment.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        String saveLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The substring keeps the leading slash, so ".../song.mp3" yields "/song.mp3" and joins
        // the directory path; the URL must contain a slash.
        String fileName = url.substring(url.lastIndexOf("/"));
        Assist.showToastLong(this, String.format(getString(R.string.save_in), saveLocation + fileName));
    }

    private void buySong() {
        // Opens the shop link with ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playerService.getCurrentPlayBean().getShopLink()));
        startActivity(intent);
    }

    private void updateVideoViewSize() {
        // Container sizing by the video aspect ratio
        float screenW = Assist.getDisplaySize(this, true).getWidth();
        float ratio = (float) playerService.getPlayer().getVideoHeight() / (float) playerService.getPlayer().getVideoWidth();
        ViewGroup.LayoutParams p;
        float h = screenW * ratio;
        p = videoSurface.getLayoutParams();
        p.height = (int) h;
        videoSurface.setLayoutParams(p);
    }

    /**
     * The bean's type is read before the position changes. For "music", position indexes the
     * playlist and the new bean's first file is prepared; otherwise it indexes the current bean's
     * files, so position 3 of an album prepares files.get(3).
     */
    private void loadBeanFromPlaylist(int position) {
        showBusy(false);
        boolean isTrack = playerService.getCurrentPlayBean().getType().equalsIgnoreCase("music");
        if (isTrack) {
            playerService.setPlayListPosition(position);
            playerService.initPlayer(playerService.getCurrentPlayBean().getFiles().get(0).getUrl());
        } else {
            playerService.setAlbumListPosition(position);
            playerService.initPlayer(playerService.getCurrentPlayBean().getFiles().get(position).getUrl());
        }
        // The playlist popup is rebuilt so its adapter matches the new position.
        initPlaylistPopup();
        playPauseButton.setImageResource(R.drawable.player_pause);
    }

    @Override
    public void onBackPressed() {
        // The player is detached from the video surface before the screen goes away.
        playerService.getPlayer().setSurface(null);
        if (comeFromMainMenu) {
            finish();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void stopPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        stopService(intent);
    }

    private void showLauncher() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the full-screen video request is handled, whatever the result code, and the status
        // listener is set back to this activity.
        if(requestCode == FULL_SCREEN_VIDEO_REQ_CODE)
            playerService.setStatusListener(this);
    }

    private void configImageLoader() {
        // Configures the global ImageLoader singleton; binderCreate calls this on each binding,
        // before any image is displayed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(NowPlayingActivity.this)
                .diskCacheFileCount(10000)
                .threadPoolSize(100)
                .memoryCacheSize(50000000)
                .diskCacheSize(500000000)
                .build();

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player renders video into this holder once the surface exists.
        playerService.getPlayer().setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void actionTrigger(Object sender, int actionId, HashMap<String, Object> params) {
        // Related item clicked
        if(actionId == 1002){
            // Action 1002 comes from RelatedRecyclerAdapter, with the tapped index stored under
            // PARAM_POSITION.
            int position = (Integer) params.get(RelatedRecyclerAdapter.PARAM_POSITION);
            Post selectedPost = relatedAdapter.getItems().get(position);
            ArrayList<PlayListBean> playList = new ArrayList<PlayListBean>();
            playList.add(new PlayListBean(selectedPost));
            // The tapped post becomes a one-entry playlist, loaded at position 0, and the scroll
            // view returns to the top so the player is visible.
            playerService.setPlaylist(playList);
            loadBeanFromPlaylist(0);
            NestedScrollView scrollView = findViewById(R.id.nowPlayingActivityScrollView);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    // Method related to SeekBar Change Callbacks **************************************************
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the drag ends, and progress is in milliseconds because onMediaPrepared
        // set max to the duration.
        playerService.getPlayer().seekTo(seekBar.getProgress());
    }
}
