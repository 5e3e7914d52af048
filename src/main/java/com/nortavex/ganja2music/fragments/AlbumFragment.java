/*
 * Shows a paged list of albums in one of two modes, featured or latest, picked by a radio group,
 * and hands a tapped row's list to the player service before opening the now-playing screen. Each
 * mode has its own request class and listener. Both listeners store their params in currentRequest
 * on start, and only a reply that matches it, while the fragment is still added, touches the
 * adapter. Reaching the end of the list asks for the next page. Pull-to-refresh and a mode switch
 * restart from page 0 with a fresh adapter, and retry asks again for the current page. The player
 * service is bound in onActivityCreated and unbound in onDestroy.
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
import com.nortavex.ganja2music.response.AlbumFeaturedListResponse;
import com.nortavex.ganja2music.response.AlbumListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.EndlessListView;
import com.nortavex.ganja2music.webservices.RestfulAlbumFeaturedList;
import com.nortavex.ganja2music.webservices.RestfulAlbumList;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The three interfaces are served by onEndListReached for paging, retry for the popup's retry
 * action, and onRefresh for the pull gesture.
 */
public class AlbumFragment extends Fragment implements EndlessListView.ListEndTrigger, Retryable, SwipeRefreshLayout.OnRefreshListener {

    public AlbumFragment() {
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
     * Last page index asked for. onEndListReached pre-increments it, so after the initial page 0
     * the next pages are 1, 2 and so on, and retry reuses the value unchanged.
     */
    private int page = 0;
    /**
     * Holds only the batch converted from the latest successful reply and is overwritten each
     * time. The adapter keeps the pages built up so far.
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
     * Handles replies from the featured endpoint. It differs from restfulListener only in the
     * response type it casts to.
     */
    private RestfulListener featuredRestfulListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            super.onRestfulStart(url, params);
            // Recorded before loading mode is switched on, so the finish and fail checks below
            // compare against this exact map.
            currentRequest = params;
            setInFetching(true);
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            super.onRestfulFinished(url, params);
            // This is a reference comparison, so a reply is kept only when its params map is the
            // same object stored at start. Any request started later replaces that object, and
            // every earlier reply is then ignored.
            if (params != currentRequest || !isAdded()) return;
            // The refresh spinner is stopped on every handled reply, whether it succeeded or not.
            pullToRefreshView.setRefreshing(false);
            AlbumFeaturedListResponse response = (AlbumFeaturedListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            // A null response or a null album list is handled as a failure: loading mode is
            // cleared and the retry popup is shown.
            if (response != null && response.getAlbum() != null) {
                items = convertPostsToPlayListBean(response.getAlbum());
                // The batch is appended, so pages build up in the current adapter. A mode switch
                // or refresh starts over with an empty adapter instead.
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
            AlbumListResponse response = (AlbumListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            // Same rule as the featured listener: a null response or album list clears loading
            // mode and shows the retry popup.
            if (response != null && response.getAlbum() != null) {
                items = convertPostsToPlayListBean(response.getAlbum());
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
     * Passes the adapter's whole list built so far, with the tapped position indexing into that
     * same list, and then opens the now-playing activity.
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
        // Uses the same layout as SingleMusicFragment, so the view ids looked up below are shared
        // by both screens.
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

        // The first load is page 0 of the latest mode. The adapter is assigned on the next lines,
        // and the listener reads the field only when a reply arrives.
        loadLatestAlbum(0);

        singleListAdapter = new SingleListAdapter(getActivity());
        listView.setAdapter(singleListAdapter);
        singleListAdapter.notifyDataSetChanged();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadList(checkedId);
            }
        });

        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * For the featured or latest id, resets page to 0, starts that mode's request, and then
     * installs a new, empty adapter. Because the request starts first, its reply is appended to
     * that new adapter. Any other id does nothing.
     */
    private void loadList(int radioCheckedId) {
        switch (radioCheckedId) {
            case R.id.activitySingleMusicFeaturedRadio:
                page = 0;
                loadFeaturedAlbum(page);
                singleListAdapter = new SingleListAdapter(getActivity());
                listView.setAdapter(singleListAdapter);
                singleListAdapter.notifyDataSetChanged();
                break;

            case R.id.activitySingleMusicLatestRadio:
                page = 0;
                loadLatestAlbum(page);
                singleListAdapter = new SingleListAdapter(getActivity());
                listView.setAdapter(singleListAdapter);
                singleListAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * The parameter shadows the page field, so this request uses the value passed in and leaves
     * the field unchanged.
     */
    private void loadFeaturedAlbum(int page) {
        RestfulAlbumFeaturedList service = new RestfulAlbumFeaturedList("http://www.musicapp.example/api2.php", page);
        service.startDownload(featuredRestfulListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    private void loadLatestAlbum(int page) {
        // Calls the same endpoint as the featured request, adding a fixed string argument.
        RestfulAlbumList service = new RestfulAlbumList("http://www.musicapp.example/api2.php", page, "album");
        service.startDownload(restfulListener, AbstractRestful.REQUEST_TIMEOUT);
    }

    /**
     * Builds one PlayListBean per Post and keeps their order, so an empty list gives an empty
     * result. Both callers check for a null list before calling.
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
        // Loading mode is on from a request's start until its reply is handled, so end-of-list
        // events during a fetch start no second request. For example, after page 0 loads, the next
        // two end events ask for pages 1 and 2.
        if(!view.isLoadingMode()){
            if(radioGroup.getCheckedRadioButtonId() == R.id.activitySingleMusicFeaturedRadio) {
                loadFeaturedAlbum(++page);
            } else {
                loadLatestAlbum(++page);
            }
        }
    }

    /**
     * Keeps the list's loading flag and the footer in step: the footer is visible while fetching
     * and gone otherwise.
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
     * Called through Retryable after the retry popup. Picks the endpoint from the checked radio
     * button and asks again for page, the one that failed.
     */
    @Override
    public void retry() {
        if(radioGroup.getCheckedRadioButtonId() == R.id.activitySingleMusicFeaturedRadio) {
            loadFeaturedAlbum(page);
        } else {
            loadLatestAlbum(page);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;//lets start from first item
        // Empties the current adapter's list in place. loadList then installs a fresh adapter for
        // either mode id.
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
