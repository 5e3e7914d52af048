/*
 * Shows videos in a two-column grid, loading pages from a remote video-list endpoint and playing a
 * tapped entry through the bound PlayerService. The first page (0) loads once the view is ready.
 * Reaching the end of the grid asks for page fetchNumber, pull-to-refresh clears the grid and
 * starts again at 0, and retry repeats the current page. Every request reports to restfulListener.
 * It records the latest request's params in currentRequest, shows the footer and sets isInLoading
 * while fetching, and on success appends the converted posts and advances fetchNumber. Taps arrive
 * from the adapter through actionTrigger.
 */
package com.nortavex.ganja2music.fragments;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nortavex.ganja2music.MainActivity;
import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.adapter.HomeRecyclerAdapter;
import com.nortavex.ganja2music.assist.ActionTriggerDelegate;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.EndlessRecyclerWrapper;
import com.nortavex.ganja2music.classes.Retryable;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.response.VideoListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.RestfulVideoList;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends Fragment implements Retryable, SwipeRefreshLayout.OnRefreshListener, ActionTriggerDelegate {

    private SwipeRefreshLayout        pullToRefreshView;
    private RecyclerView recyclerView;
    private RelativeLayout            footerLayout;
    private HomeRecyclerAdapter adapter;

    private PlayerService             playerService;
    private ArrayList<PlayListBean>   temporaryPlayListItems;
    /**
     * Page to request next; it goes up only after a successful reply, so it still points at a page
     * that failed.
     */
    private int                       fetchNumber;
    /**
     * Changed only through setInFetching; while it is true, the end-of-list callback skips
     * loading.
     */
    private boolean                   isInLoading = false;
    /**
     * Params of the request started last. A reply to an earlier one, or one that comes after the
     * screen is gone, is dropped, so a refresh gets only its own pages.
     */
    private HashMap<String, Object>   currentRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_video_list, container, false);
        Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("XED", "onActivityCreated: TRIGGER");
        Intent i = new Intent(getActivity(), PlayerService.class);
        getActivity().bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);


        // Initialize Recycler
        recyclerView = getView().findViewById(R.id.videoFragment_recyclerView);
        // The grid has two columns.
        GridLayoutManager layoutManager  = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeRecyclerAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        EndlessRecyclerWrapper.wrapForEndless(recyclerView, new EndlessRecyclerWrapper.EndlessRecyclerListener() {
            @Override
            public void onReachEnd(RecyclerView recyclerView) {
                // The end can be reported again while a page is still loading, so those reports
                // are ignored until the current request finishes.
                if (!isInLoading)
                    loadVideoList(fetchNumber, false);
            }
        });

        // Prepare some objects
        footerLayout      = getView().findViewById(R.id.footerView);
        pullToRefreshView = getView().findViewById(R.id.pullToRefreshView);

        pullToRefreshView.setOnRefreshListener(this);
        pullToRefreshView.setColorSchemeColors(Color.argb(255, 255, 0, 0), Color.rgb(128, 255, 0), Color.rgb(0, 255, 128));
        pullToRefreshView.setDistanceToTriggerSync(100);
        pullToRefreshView.setProgressBackgroundColorSchemeResource(R.color.blue_dark);

        // The first load is a reset at page 0, which also clears any rows already in the adapter.
        loadVideoList(0, true);

    }



    // Loading
    private void loadVideoList(int page, boolean resetMode) {
        if (resetMode) {
            // In reset mode the grid is cleared before the request and the counter is set to the
            // requested page; otherwise the reply is appended to the existing rows.
            fetchNumber = page;
            adapter.clearData();
        }
        RestfulVideoList service = new RestfulVideoList("http://www.api-host.example/api2.php", page);
        service.startDownload(restfulListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    // Listener
    private RestfulListener restfulListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            super.onRestfulStart(url, params);
            // Each start replaces currentRequest, so only the most recently started request still
            // matches in the finish and failure callbacks.
            currentRequest = params;
            setInFetching(true);

        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            super.onRestfulFinished(url, params);
            // The comparison is by reference, so the params map must be the very object passed to
            // the latest onRestfulStart.
            if (params != currentRequest || !isAdded()) return;
            pullToRefreshView.setRefreshing(false);
            VideoListResponse response = (VideoListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            if (response != null && response.getVideo() != null) {
                // Adapt posts to playlist items and add them
                adapter.addData(convertPostsToPlayListBean(response.getVideo()));
                fetchNumber++;
                setInFetching(false);
            }
            else
            {
                // A reply with no response object or no video list is handled like a failure:
                // fetchNumber stays put and the retry popup is shown.
                MainActivity.popupForRetry(getActivity());
                setInFetching(false);
            }
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            super.onRestfulFailed(ex, params);
            if (params != currentRequest || !isAdded()) return;
            pullToRefreshView.setRefreshing(false);
            setInFetching(false);
            MainActivity.popupForRetry(getActivity());
        }
    };

    // Helpers
    private ArrayList<PlayListBean> convertPostsToPlayListBean(ArrayList<Post> posts) {
        // Each post is wrapped in a PlayListBean in the same order, with none filtered out, so
        // grid positions match the posts as received.
        ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
        for (int i = 0; i < posts.size(); i++) {
            Post post = posts.get(i);
            items.add(new PlayListBean(post));
        }
        return items;
    }

    /**
     * Keeps the loading flag and the footer's visibility in step: the footer is shown while
     * fetching and hidden otherwise.
     */
    private void setInFetching(boolean inFetching) {
        isInLoading = inFetching;
        if (inFetching)
            footerLayout.setVisibility(View.VISIBLE);
        else
            footerLayout.setVisibility(View.GONE);
    }


    // Retryable
    @Override
    public void retry() {
        // Reloads the page in fetchNumber without clearing the grid; since fetchNumber only
        // advances on success, this is the page that failed.
        loadVideoList(fetchNumber, false);
    }

    @Override
    public void onRefresh() {
        // Resets the counter before a reset-mode load; the swipe spinner is stopped by the finish
        // or failure callback.
        fetchNumber = 0;
        loadVideoList(fetchNumber, true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onActivityCreated.
        getActivity().unbindService(playerServiceConnection);
    }

    private ServiceConnection playerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            playerService       = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void actionTrigger(Object sender, int actionId, HashMap<String, Object> params) {
        // Position comes from the adapter under PARAM_POSITION. The whole adapter list is handed
        // to the player, so the position indexes into it.
        int position = (Integer) params.get(HomeRecyclerAdapter.PARAM_POSITION);
        // playerService is only set once the bind has completed.
        playerService.setPlaylist(adapter.getItems());
        playerService.setPlayListPosition(position);
        Intent i = new Intent(getActivity(), NowPlayingActivity.class);
        startActivity(i);

    }
}
