/*
 * Shows news items in an endless list loaded page by page from the web service, and opens a
 * preview screen for a tapped item. Reaching the list end requests the next page, pull-to-refresh
 * clears the list and starts again at page 0, and a failure offers a retry of the current page.
 * Replies come through restfulListener, which appends them to the adapter. The list view's loading
 * mode is set while a request is out and keeps end-of-list callbacks from starting another load.
 */
package com.nortavex.ganja2music.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.nortavex.ganja2music.MainActivity;
import com.nortavex.ganja2music.PreviewNewsActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.adapter.NewsListAdapter;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.classes.Retryable;
import com.nortavex.ganja2music.parts.News;
import com.nortavex.ganja2music.response.NewsListResponse;
import com.nortavex.ganja2music.uiextentions.EndlessListView;
import com.nortavex.ganja2music.webservices.RestfulNewsList;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.HashMap;

public class NewsFragment extends Fragment implements EndlessListView.ListEndTrigger, Retryable, SwipeRefreshLayout.OnRefreshListener {

	private EndlessListView listView;
	private NewsListAdapter newsListAdapter;
	private RelativeLayout footerLayout;
	/**
	 * Index of the last page requested; it grows before the request goes out, so after pages 0 and
	 * 1 the next end-of-list asks for page 2.
	 */
	private int page;
	private SwipeRefreshLayout pullToRefreshView;
	/**
	 * Params of the request started last. A reply to an earlier one, or one that comes after the
	 * screen is gone, is dropped, so a refresh gets only its own pages.
	 */
	private HashMap<String, Object> currentRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_news, container, false);
		Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = getView().findViewById(R.id.activityNewsListView);
		listView.setTotalItems(1000);
		listView.setTrigger(this);
		newsListAdapter = new NewsListAdapter(getActivity());
		listView.setAdapter(newsListAdapter);

		pullToRefreshView = getView().findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnRefreshListener(this);

		pullToRefreshView.setColorSchemeColors(Color.argb(255, 255, 0, 0), Color.rgb(128, 255, 0), Color.rgb(0, 255, 128));
		pullToRefreshView.setDistanceToTriggerSync(100);
		pullToRefreshView.setProgressBackgroundColorSchemeResource(R.color.blue_dark);
		
		footerLayout = getView().findViewById(R.id.footerView);
		// The first load asks for page 0 directly, and page is still 0 at this point.
		loadNewsList(0);
		
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void loadNewsList(int pageIndex) {
		RestfulNewsList service = new RestfulNewsList("http://www.musicapi.example/api2.php", pageIndex);
		service.startDownload(restfulListener, AbstractRestful.REQUEST_TIMEOUT);
	}

	private RestfulListener restfulListener = new RestfulAdapter() {
		@Override
		public void onRestfulStart(String url, HashMap<String, Object> params) {
			super.onRestfulStart(url, params);
			// Recording the params lets the finish and fail handlers ignore replies to older
			// requests.
			currentRequest = params;
			setInFetching(true);
		}

		@Override
		public void onRestfulFinished(String url, HashMap<String, Object> params) {
			super.onRestfulFinished(url, params);
			// isAdded also keeps getActivity non-null for the retry popup.
			if (params != currentRequest || !isAdded()) return;
			pullToRefreshView.setRefreshing(false);
			NewsListResponse response = (NewsListResponse) params.get(AbstractRestful.PARAM_RESPONSE_OBJ);

			// A missing response or news list counts as a failure and offers a retry.
			if (response == null || response.getNews() == null) {
				setInFetching(false);
				MainActivity.popupForRetry(getActivity());
				return;
			}

			newsListAdapter.appendItems(response.getNews());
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

	private void setInFetching(boolean inFetching) {
		// onEndListReached checks this mode, so pages are not requested twice while one is
		// loading.
		listView.setLoadingMode(inFetching);
		if (inFetching) {
			footerLayout.setVisibility(View.VISIBLE);
		}
		else {
			footerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEndListReached(EndlessListView view) {
		if (!listView.isLoadingMode()) loadNewsList(++page);
	}

	@Override
	public void retry() {
		// page already holds the index of the failed request, so retry asks for the same page
		// again.
		loadNewsList(page);
	}

	@Override
	public void onRefresh() {
		// Clears the adapter's own list and notifies it so the old rows vanish before page 0 is
		// fetched again.
		page = 0;
		newsListAdapter.getItems().clear();
		newsListAdapter.notifyDataSetChanged();
		loadNewsList(0);
	}


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// position indexes the adapter's item list directly.
			News item = newsListAdapter.getItems().get(position);
			int newsId = item.getId();
			item.getViews();
			item.getDate();

			// launch new activity
			Intent intent = new Intent(getActivity(), PreviewNewsActivity.class);
			// Passes only the item's id, as an int extra under NEWS_ID.
			intent.putExtra("NEWS_ID", newsId);
			startActivity(intent);
		}
	};
}
