/*
 * Shows the saved playlist and starts playback from a tapped row. The fragment binds to
 * PlayerService when its activity is created, keeps the service from the connection callback, and
 * unbinds on destroy. A tap reads the playlist from PlaylistManager and gives it and the tapped
 * position to the service, then NowPlayingActivity opens.
 */
package com.nortavex.ganja2music.fragments;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.adapter.PlayListAdapter;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.player.PlaylistManager;
import com.nortavex.ganja2music.services.PlayerService;

public class PlayListFragment extends Fragment {

	private ListView listView;
	private PlayListAdapter mAdapter;
	private PlayerService playerService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_play_list, container, false);
		Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Intent i = new Intent(getActivity(), PlayerService.class);
		getActivity().bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);

		listView = getView().findViewById(R.id.activityPlayListListView);
		mAdapter = new PlayListAdapter(getActivity());
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(onItemClickListener);
	}

	private ServiceConnection playerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Stored for the click handler, which passes it the playlist and start position.
			playerService = ((PlayerService.PlayerBinder) iBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// The playlist is read fresh from PlaylistManager on each tap, and the tapped row's
			// position is used as the index into it.
			playerService.setPlaylist(PlaylistManager.with(getActivity()).getPlaylist());
			playerService.setPlayListPosition(position);
			Intent i = new Intent(getActivity(), NowPlayingActivity.class);
			startActivity(i);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onActivityCreated.
		getActivity().unbindService(playerServiceConnection);
	}

}
