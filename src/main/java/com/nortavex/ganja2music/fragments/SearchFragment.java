/*
 * Shows a search box and a list of matching tracks, fetching results page by page from a remote
 * search endpoint and handing them to the bound PlayerService for playback. A search starts from
 * the button, the keyboard's Done action or retry(), each time at page zero with earlier results
 * cleared, while scrolling near the bottom asks for the next page. The rListener callbacks drive
 * the shared state. They show or hide the progress bar and set isLoading, which doSearch checks so
 * a second request is not started while one runs. On success they append playable posts to items
 * and advance page. The player service is bound in onActivityCreated and unbound in onDestroy.
 */
package com.nortavex.ganja2music.fragments;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortavex.ganja2music.MainActivity;
import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.adapter.SearchResultAdapter;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.classes.Retryable;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;
import com.nortavex.ganja2music.response.SearchResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.RestfulSearch;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends Fragment implements Retryable {

    private SearchResultAdapter adapter;
    private ListView            listView;
    /**
     * Next page to request. A new search sets it to 0, and it goes up only after a valid reply, so
     * the scroll listener always asks for the page after the last one loaded.
     */
    private int                 page     = 0;
    /**
     * First visible row recorded by the last downward scroll, used to tell downward scrolling from
     * upward; each new search resets it to 0.
     */
    private int                 mLastFirstVisibleItem;
    /**
     * True from onRestfulStart until the finish or failure callback; while it is set doSearch does
     * nothing, so repeated scroll events can't stack requests.
     */
    private boolean             isLoading= false;
    private PlayerService       playerService;
    /**
     * Results kept so far; the item-click handler also hands this list to the player and indexes
     * it with the clicked row's position.
     */
    private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
    private ProgressBar         pb;
    private ImageButton         searchButton;
    private EditText            searchTextField;

    private RestfulSearch           service;
    private SearchResponse          response;


    // SERVICE PLAYER
    private ServiceConnection playerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to PlayerService, cast the IBinder and get the PlayerService instance
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            // Only set once the asynchronous bind completes; the item-click handler uses it.
            playerService       = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private RestfulListener rListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            pb.setVisibility(View.VISIBLE);
            isLoading = true;

        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            pb.setVisibility(View.GONE);
            isLoading = false;

            // Cast Response
            response  = (SearchResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);

            // Check if valid
            if (response != null && response.getResult() != null)
            {
                for (Post p : response.getResult())
                {
                    // Posts without a track or with an empty file list are left out of the
                    // results.
                    if (p.getTrack() != null && !p.getFiles().isEmpty())
                    {
                        items.add(new PlayListBean(p));
                    }
                }

                adapter.addAll(items);
                // page advances only on a valid response, so after a failed or empty reply the
                // next scroll asks for the same page again.
                ++page;
            }
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            pb.setVisibility(View.GONE);
            // isAdded keeps the popup from being shown once the fragment is detached, when
            // getActivity would return null.
            if (isAdded()) MainActivity.popupForRetry(getActivity());
            isLoading = false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);
        Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent i = new Intent(getActivity(), PlayerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the matching unbind is in
        // onDestroy.
        getActivity().bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);

        listView = getView().findViewById(R.id.activitySearchResultListView);
        pb       = getView().findViewById(R.id.activitySearchProgressBar);
        pb.setVisibility(View.GONE);

        searchButton    = getView().findViewById(R.id.activitySearchButton);
        searchTextField = getView().findViewById(R.id.activitySearchTextBox);
        searchTextField.setOnEditorActionListener(searchFieldActionListener);
        // The list shows the android.R.id.empty view whenever the adapter has no rows.
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        pb = getView().findViewById(R.id.activitySearchProgressBar);
        pb.setVisibility(View.GONE);

        adapter = new SearchResultAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(0, true);
                mLastFirstVisibleItem = 0;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An upward scroll makes firstVisibleItem smaller than the stored value and is
                // ignored without updating it, so only downward or unchanged positions can trigger
                // a load.
                if(mLastFirstVisibleItem<= firstVisibleItem)
                {
                    // Near the bottom of the list, load the next page
                    if( firstVisibleItem + visibleItemCount == totalItemCount - 2 )
                    {
                        // Fires only when the last visible row sits exactly two rows before the
                        // end. For example, with first visible row 10, 8 visible rows and 20 in
                        // total, 10 + 8 == 20 - 2.
                        doSearch(page, false);
                    }

                    mLastFirstVisibleItem=firstVisibleItem;
                }
            }
        });
    }





    /**
     * Does nothing while a request is loading. With resetPage, both the argument and the field are
     * forced to 0 and old results are cleared before the request. It then hides the keyboard. A
     * blank or whitespace-only query, or no network, only shows a toast; otherwise the request
     * starts and its results arrive through rListener.
     */
    private void doSearch(int page, boolean resetPage) {
        if (!isLoading) {
            if (resetPage) {
                page = 0;
                this.page = 0;
                if (items.size() > 0) {
                    items.clear();
                    adapter.clearData();
                }
            }

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchTextField.getWindowToken(), 0);

            if (searchTextField.getText().toString().trim().equals(""))
                Assist.showToastShort(getActivity(), getString(R.string.please_fill_all));
            else {
                // The query is sent as typed, without trimming, together with the page number.
                service = new RestfulSearch("http://www.api-host.example/api2.php", searchTextField.getText().toString(), page);
                if (Assist.isNetworkConnected(getActivity()))
                    service.startDownload(rListener, AbstractRestful.REQUEST_TIMEOUT);
                else
                    Assist.showToastShort(getActivity(), getString(R.string.please_connect_to_internet));
            }
        }
    }


    @Override
    public void retry() {
        // A retry restarts the search from page 0 rather than repeating the page that failed.
        doSearch(0, true);
        mLastFirstVisibleItem = 0;
    }

    private TextView.OnEditorActionListener searchFieldActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is handled; returning true consumes it, and false lets the
            // system process any other action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doSearch(0, true);
                mLastFirstVisibleItem = 0;
                return true;
            }
            return false;
        }
    };


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The player gets the whole result list and starts at the tapped row.
            playerService.setPlaylist(items);
            playerService.setPlayListPosition(position);
            Intent i = new Intent(getActivity(), NowPlayingActivity.class);
            startActivity(i);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unbindService(playerServiceConnection);
    }
}
