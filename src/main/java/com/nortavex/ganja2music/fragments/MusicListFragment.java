/*
 * Shows a two-column grid of songs or albums fetched page by page from a web service. The
 * list_type argument fixes which kind, and a radio group picks featured or latest. Every load goes
 * through loadList: a radio change or pull-to-refresh resets to page 0 and clears the grid, while
 * reaching the grid's end or retrying asks for the current page without clearing. Replies come
 * back through restListener, which appends converted posts to the adapter and advances page only
 * on success; isInLoading keeps endless scrolling from starting a second load. The fragment binds
 * to PlayerService for its lifetime, and a tapped item hands the adapter's list and position to
 * that service before the now-playing screen opens.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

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
import com.nortavex.ganja2music.response.AlbumListResponse;
import com.nortavex.ganja2music.response.SingleListResponse;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.webservices.RestfulAlbumList;
import com.nortavex.ganja2music.webservices.RestfulSingleList;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicListFragment extends Fragment implements Retryable, SwipeRefreshLayout.OnRefreshListener, ActionTriggerDelegate {
	public static final String KEY_LIST_TYPE = "list_type";

	/**
	 * Values for KEY_LIST_TYPE; only LIST_TYPE_ALBUM is tested, so any other value loads singles.
	 */
	public static final int LIST_TYPE_MUSIC = 1;
	public static final int LIST_TYPE_ALBUM = 2;

	private RadioGroup radioGroup;
	private RecyclerView recyclerView;
	private View busyFooterView;
	/**
	 * True from the start of the current request until it finishes or fails; endless scrolling
	 * checks it so a page is not requested twice.
	 */
	private boolean isInLoading = false;
	/**
	 * Index of the next page to request: 0 after a reset and one higher for each successful reply,
	 * so after two good replies the next request asks for page 2.
	 */
	private int page;
	private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
	private HomeRecyclerAdapter adapter;
	private int listType;

	private SwipeRefreshLayout pullToRefreshView;
	private PlayerService playerService;
	/**
	 * Params of the request started last. A reply to an earlier one, or one that comes after the
	 * screen is gone, is dropped, so a reset gets only its own pages.
	 */
	private HashMap<String, Object> currentRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_music_list, container, false);
		Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Intent i = new Intent(getActivity(), PlayerService.class);
		getActivity().bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);
		
		recyclerView = getView().findViewById(R.id.fragmentRecyclerView);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new HomeRecyclerAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);

		// A missing key reads as 0, which counts as a music list since only LIST_TYPE_ALBUM is
		// checked.
		listType = getArguments().getInt(MusicListFragment.KEY_LIST_TYPE);

		radioGroup = getView().findViewById(R.id.musicListFragment_radioGroup);
		busyFooterView = getView().findViewById(R.id.footerView);

		pullToRefreshView = getView().findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnRefreshListener(this);

		pullToRefreshView.setColorSchemeColors(Color.argb(255, 255, 0, 0), Color.rgb(128, 255, 0), Color.rgb(0, 255, 128));
		pullToRefreshView.setDistanceToTriggerSync(100);
		pullToRefreshView.setProgressBackgroundColorSchemeResource(R.color.blue_dark);

		// Loads with the button the layout checks; with none checked the id is -1 and loadList
		// requests nothing.
		loadList(radioGroup.getCheckedRadioButtonId(), true);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
				loadList(radioId, true);
			}
		});

		EndlessRecyclerWrapper.wrapForEndless(recyclerView, new EndlessRecyclerWrapper.EndlessRecyclerListener() {
			@Override
			public void onReachEnd(RecyclerView rv) {
				if (!isInLoading) loadList(radioGroup.getCheckedRadioButtonId(), false);
			}
		});
	}

	/**
	 * Clears the grid and restarts at page 0 when resetPage is set, then starts the request
	 * matching both the checked button and listType; an id that matches neither button requests
	 * nothing, though a reset has already emptied the grid.
	 */
	private void loadList(int radioCheckedId, boolean resetPage) {
		if (resetPage) {
			page = 0;
			items.clear();
			adapter.clearData();
		}

		switch (radioCheckedId) {
			case R.id.featuredRadio:
				if (listType == LIST_TYPE_ALBUM) loadFeaturedAlbum(page);
				else loadFeaturedMusic(page);
				break;

			case R.id.latestRadio:
				if (listType == LIST_TYPE_ALBUM) loadLatestAlbum(page);
				else loadLatestMusic(page);
				break;
		}
	}

	private void loadFeaturedAlbum(int page) {
		// get from webservice
		RestfulAlbumList service = new RestfulAlbumList("http://www.musicapi.example/api2.php", page, "albumFeatured");
		service.startDownload(restListener, AbstractRestful.REQUEST_TIMEOUT);
	}

	private void loadLatestAlbum(int page) {
		// get from webservice
		RestfulAlbumList service = new RestfulAlbumList("http://www.musicapi.example/api2.php", page, "album");
		service.startDownload(restListener, AbstractRestful.REQUEST_TIMEOUT);
	}

	private void loadFeaturedMusic(int page) {
		// get from webservice
		RestfulSingleList service = new RestfulSingleList("http://www.musicapi.example/api2.php", page, "singleFeatured");
		service.startDownload(restListener, AbstractRestful.REQUEST_TIMEOUT);
	}

	private void loadLatestMusic(int page) {
		// get from webservice
		RestfulSingleList service = new RestfulSingleList("http://www.musicapi.example/api2.php", page, "single");
		service.startDownload(restListener, AbstractRestful.REQUEST_TIMEOUT);
	}

	private RestfulListener restListener = new RestfulAdapter() {
		@Override
		public void onRestfulStart(String url, HashMap<String, Object> params) {
			super.onRestfulStart(url, params);
			// Recording the params here lets the finish and fail handlers tell this request's
			// reply from an older one still in flight.
			currentRequest = params;
			setInFetching(true);
		}

		@Override
		public void onRestfulFinished(String url, HashMap<String, Object> params) {
			super.onRestfulFinished(url, params);
			// isAdded also keeps getActivity non-null for the retry popup below.
			if (params != currentRequest || !isAdded()) return;
			pullToRefreshView.setRefreshing(false);

			// The cast must match the service loadList picked, which depends on the same listType,
			// so album lists read AlbumListResponse and the rest read SingleListResponse.
			if (listType == LIST_TYPE_ALBUM) {
				AlbumListResponse response = (AlbumListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
				// A null response or list is handled as a failure: the loading state clears and a
				// retry popup shows, and page stays unchanged so retry asks for the same page.
				if (response == null || response.getAlbum() == null) {
					setInFetching(false);
					MainActivity.popupForRetry(getActivity());
					return;
				}
				adapter.addData(convertPostsToPlayListBean(response.getAlbum()));
			}
			else {
				SingleListResponse response = (SingleListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
				if (response == null || response.getSingle() == null) {
					setInFetching(false);
					MainActivity.popupForRetry(getActivity());
					return;
				}
				adapter.addData(convertPostsToPlayListBean(response.getSingle()));
			}

			// Advancing only after the data is added means a failed page is never skipped.
			page++;
			Assist.logInfo("MusicListFragment Page: " + page);
			setInFetching(false);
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
	 * Wraps each Post in a PlayListBean, keeping the order, in a new list separate from the items
	 * field; an empty list gives an empty result.
	 */
	private ArrayList<PlayListBean> convertPostsToPlayListBean(ArrayList<Post> list) {
		ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
		for (Post p : list) {
			items.add(new PlayListBean(p));
		}
		return items;
	}

	/**
	 * Keeps the loading flag and the busy footer in step: the footer is visible while a request is
	 * out and gone otherwise.
	 */
	private void setInFetching(boolean inFetching) {
		isInLoading = inFetching;
		if (inFetching) {
			busyFooterView.setVisibility(View.VISIBLE);
		}
		else {
			busyFooterView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reloads without a reset; since page only moves on success, this re-requests the page that
	 * failed.
	 */
	@Override
	public void retry() {
		loadList(radioGroup.getCheckedRadioButtonId(), false);
	}

	/**
	 * Pull-to-refresh restarts the current tab from page 0 with an empty grid.
	 */
	@Override
	public void onRefresh() {
		loadList(radioGroup.getCheckedRadioButtonId(), true);
	}

	private ServiceConnection playerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound service is kept for actionTrigger, which hands it the playlist.
			playerService = ((PlayerService.PlayerBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onActivityCreated.
		getActivity().unbindService(playerServiceConnection);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		}
	};

	@Override
	public void actionTrigger(Object sender, int actionId, HashMap<String, Object> params) {
		// The trigger must supply PARAM_POSITION as an Integer, or the unboxing throws.
		int position = (Integer) params.get(HomeRecyclerAdapter.PARAM_POSITION);

		// The service gets the adapter's own list, so position indexes the same items the grid
		// shows.
		playerService.setPlaylist(adapter.getItems());
		playerService.setPlayListPosition(position);
		Intent i = new Intent(getActivity(), NowPlayingActivity.class);
		startActivity(i);
	}
	
}
