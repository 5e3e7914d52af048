/*
 * Shows a paged list of singles in one of two modes, featured or latest, picked by a radio group,
 * and hands a tapped row's list to the player service before opening the now-playing screen. Each
 * mode has its own request class and listener, and both store their params in currentRequest so
 * that only the newest reply, while the fragment is added, reaches the adapter. Unlike the album
 * screen, a mode switch empties the one adapter in place instead of replacing it. A failure on the
 * latest endpoint also shows no retry popup. The player service is bound in onActivityCreated and
 * unbound in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nortavex.ganja2music.MainActivity;
import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.adapter.SingleListAdapter;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.classes.Retryable;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.response.SingleFeaturedListResponse;
import com.nortavex.ganja2music.response.SingleListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.EndlessListView;
import com.nortavex.ganja2music.webservices.RestfulSingleFeaturedList;
import com.nortavex.ganja2music.webservices.RestfulSingleList;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The three interfaces are served by onEndListReached for paging, retry for the popup's retry
 * action, and onRefresh for the pull gesture.
 */
public class SingleMusicFragment extends Fragment implements EndlessListView.ListEndTrigger, Retryable, SwipeRefreshLayout.OnRefreshListener {

    public SingleMusicFragment() {
    }

    private EndlessListView listView;
    private SingleListAdapter singleListAdapter;
    private RadioGroup radioGroup;
    /**
     * Set only in onServiceConnected, so it stays null until the bind made in onActivityCreated
     * completes.
     */
    private PlayerService playerService;

    /**
     * Last page index requested. End-of-list pre-increments it, so the first extra request after
     * the initial load asks for page 1.
     */
    private int page = 0;
    /**
     * Holds only the batch from the latest successful reply. The adapter keeps everything appended
     * so far.
     */
    private ArrayList<PlayListBean> items;
    private RelativeLayout footerLayout;
    private SwipeRefreshLayout pullToRefreshView;
    /**
     * Params of the request started last, by either listener. A reply to an earlier one, or one
     * that comes after the screen is gone, is dropped, so a refresh or mode switch gets only its
     * own pages.
     */
    private HashMap<String, Object> currentRequest;

    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((PlayerService.PlayerBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Handles replies from the featured endpoint and casts to the featured single response type.
     */
    private RestfulListener featuredRestfulListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            super.onRestfulStart(url, params);
            // Recorded before loading mode starts, so the finish and fail checks can tell whether
            // this is still the newest request.
            currentRequest = params;
            setInFetching(true);
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            super.onRestfulFinished(url, params);
            // This is a reference comparison against the map stored at start, so replies to
            // requests replaced by a refresh or mode switch are ignored.
            if (params != currentRequest || !isAdded()) return;
            pullToRefreshView.setRefreshing(false);
            SingleFeaturedListResponse response = (SingleFeaturedListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            // A null response or null single list clears loading mode and shows the retry popup.
            if (response != null && response.getSingle() != null) {
                items = convertPostsToPlayListBean(response.getSingle());
                // Appends to the adapter that is attached at reply time. Since loadList keeps the
                // same adapter, pages build up in it until the next clear.
                singleListAdapter.appendItems(items);
                setInFetching(false);
            } else {
                setInFetching(false);
                MainActivity.popupForRetry(getActivity());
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

    /**
     * Handles replies from the latest endpoint, used by the first load and by any checked id that
     * is not the featured button.
     */
    private RestfulListener restfulListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            super.onRestfulStart(url, params);
            currentRequest = params;
            setInFetching(true);
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            super.onRestfulFinished(url, params);
            if (params != currentRequest || !isAdded()) return;
            pullToRefreshView.setRefreshing(false);
            SingleListResponse response = (SingleListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            // Same rule as the featured listener for a null response or null single list.
            if (response != null && response.getSingle() != null) {
                items = convertPostsToPlayListBean(response.getSingle());
                singleListAdapter.appendItems(items);
                setInFetching(false);
            } else {
                setInFetching(false);
                MainActivity.popupForRetry(getActivity());
            }
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            super.onRestfulFailed(ex, params);
            // On failure this listener only stops the spinner and leaves loading mode, with no
            // retry popup, unlike the featured listener.
            if (params != currentRequest || !isAdded()) return;
            pullToRefreshView.setRefreshing(false);
            setInFetching(false);
        }
    };

    /**
     * Passes the adapter's whole list and the tapped position, which indexes that same list, and
     * then opens the now-playing activity.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            playerService.setPlaylist(singleListAdapter.getItems());
            playerService.setPlayListPosition(position);
            Intent i = new Intent(getActivity(), NowPlayingActivity.class);
            startActivity(i);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_single_music, container, false);
        Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent i = new Intent(getActivity(), PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. The binding is
        // released in onDestroy.
        getActivity().bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);

        listView = getView().findViewById(R.id.activitySingleMusicListView);
        listView.setTotalItems(1000);
        listView.setTrigger(this);
        footerLayout = getView().findViewById(R.id.footerView);
        radioGroup = getView().findViewById(R.id.activitySingleMusicRadioGroup);

        pullToRefreshView = getView().findViewById(R.id.pullToRefreshView);
        pullToRefreshView.setOnRefreshListener(this);
        pullToRefreshView.setColorSchemeColors(
                Color.argb(0xff, 0xff, 0x00, 0x00),//red - min
                Color.rgb(0x80, 0xff, 0x00), //yellowish - half
                Color.rgb(0x00, 0xff, 0x80));//greenish - max
        // The user must pull this many pixels before onRefresh fires.
        pullToRefreshView.setDistanceToTriggerSync(100);
        pullToRefreshView.setProgressBackgroundColorSchemeResource(R.color.blue_dark);

        // Starts with page 0 of the latest mode. The adapter is assigned just below, and the
        // listener reads the field only when the reply arrives.
        loadLatestMusic(0);

        // This adapter is created once here. Later mode switches and refreshes clear its list
        // instead of replacing it.
        singleListAdapter = new SingleListAdapter(getActivity());
        listView.setAdapter(singleListAdapter);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadList(checkedId);
            }
        });

        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Clears the current adapter for any id, then asks for page 0 of the chosen mode and resets
     * the page field to match.
     */
    private void loadList(int radioCheckedId) {
        // Clearing in place keeps this adapter attached to the list view, and the notify call
        // redraws it empty before the new page arrives.
        singleListAdapter.getItems().clear();
        singleListAdapter.notifyDataSetChanged();
        page = 0;
        switch (radioCheckedId) {
            case R.id.activitySingleMusicFeaturedRadio:
                loadFeaturedMusic(0);
                break;

            case R.id.activitySingleMusicLatestRadio:
                loadLatestMusic(0);
                break;

            default:
                break;
        }
    }

    private void loadFeaturedMusic(int page) {
        // The parameter shadows the page field, so the field is left unchanged.
        RestfulSingleFeaturedList service = new RestfulSingleFeaturedList("http://www.musicapp.example/api2.php", page);
        service.startDownload(featuredRestfulListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    private void loadLatestMusic(int page) {
        // Calls the same endpoint as the featured request, with a fixed string argument added.
        RestfulSingleList service = new RestfulSingleList("http://www.musicapp.example/api2.php", page, "single");
        service.startDownload(restfulListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    /**
     * Builds one PlayListBean per Post and keeps their order. Callers check for a null list first,
     * and an empty list gives an empty result.
     */
    private ArrayList<PlayListBean> convertPostsToPlayListBean(ArrayList<Post> list) {
        ArrayList<PlayListBean> items = new ArrayList<>();
        for (Post p : list) {
            items.add(new PlayListBean(p));
        }
        return items;
    }

    @Override
    public void onEndListReached(EndlessListView view) {
        // While a request is between start and handled reply, loading mode blocks more page
        // requests. After page 0, the next end events ask for pages 1 and 2.
        if(!listView.isLoadingMode()){
            Assist.logInfo("Fetch more");
            if(radioGroup.getCheckedRadioButtonId() == R.id.activitySingleMusicFeaturedRadio) {
                loadFeaturedMusic(++page);
            } else {
                loadLatestMusic(++page);
            }
        }
    }

    /**
     * Switches the list's loading flag and the footer visibility together. The footer is visible
     * only while fetching.
     */
    private void setInFetching(boolean inFetching) {
        listView.setLoadingMode(inFetching);
        if (inFetching) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called through Retryable. Chooses the endpoint from the checked radio button and asks again
     * for page, the one that failed.
     */
    @Override
    public void retry() {
        if(radioGroup.getCheckedRadioButtonId() == R.id.activitySingleMusicFeaturedRadio) {
            loadFeaturedMusic(page);
        } else {
            loadLatestMusic(page);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;//lets start from first item
        // loadList clears the same list again and resets page too, so later end-of-list requests
        // count from 1.
        singleListAdapter.getItems().clear();
        loadList(radioGroup.getCheckedRadioButtonId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onActivityCreated through the same activity.
        getActivity().unbindService(playerServiceConnection);
    }
}
