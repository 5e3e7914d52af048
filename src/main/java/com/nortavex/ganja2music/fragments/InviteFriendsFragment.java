/*
 * Takes an email address and either sends it to the invite web service or opens the system share
 * chooser. Both buttons require a field that is not blank and contains "@". The send path also
 * checks connectivity before it starts the request. The listener shows the progress bar while the
 * request runs, hides it when the request ends, and shows a toast with the outcome only if the
 * fragment is still added.
 */
package com.nortavex.ganja2music.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.request.InviteFriendsRequest;
import com.nortavex.ganja2music.response.InviteFriendsResponse;
import com.nortavex.ganja2music.webservices.RestfulInviteFriends;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.HashMap;

public class InviteFriendsFragment extends Fragment {
    private EditText email;
    private Button sendButton;

    /**
     * Rebuilt on each valid send press, and kept after the call.
     */
    private RestfulInviteFriends service;
    private InviteFriendsRequest request;
    private InviteFriendsResponse response;

    /**
     * Hidden in onActivityCreated, shown by onRestfulStart, and hidden again on finish or failure.
     */
    private ProgressBar pb;

    public InviteFriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_invite_friends, container, false);
        Assist.overrideFonts(getActivity(), rootView, "GOTHAM.TTF");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        email = getView().findViewById(R.id.activityInviteFriendsemailField);
        sendButton = getView().findViewById(R.id.activityInviteFriendsSendButton);

        pb = getView().findViewById(R.id.activityInviteFriendsProgressBar);
        pb.setVisibility(View.GONE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend();
            }
        });

        getView().findViewById(R.id.activityInviteFriendsShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });
    }

    private void doShare() {
        // The blank test trims the text, but the "@" test runs on the raw text. So "   " and "ab"
        // are rejected, while "a@" passes.
        if(email.getText().toString().trim().equals("") || !email.getText().toString().contains("@")) {
            Assist.showToastShort(getActivity(), getString(R.string.please_fill_all));
            return;
        }

        // Shares fixed plain text through a chooser. The typed address is checked but not included
        // in the shared text.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Ganja2Music Android app");
        startActivity(Intent.createChooser(share, "Share on:"));
    }

    private RestfulListener rListener = new RestfulAdapter() {
        @Override
        public void onRestfulStart(String url, HashMap<String, Object> params) {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRestfulFinished(String url, HashMap<String, Object> params) {
            // Hidden before the isAdded check, so the bar is hidden even when the reply arrives
            // after the fragment has left.
            pb.setVisibility(View.GONE);
            // Left before the reply: there is no screen to show a toast on.
            if(!isAdded()) return;
            response = (InviteFriendsResponse)params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
            // Only a status of 1 counts as success, and any other value shows the fetch error
            // toast.
            if(response.getStatus() == 1) {
                Assist.showToastShort(getActivity(), getString(R.string.successful_send_data));
            } else {
                Assist.showToastShort(getActivity(), getString(R.string.error_in_fetch_data));
            }
        }

        @Override
        public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
            pb.setVisibility(View.GONE);
            if(!isAdded()) return;
            Assist.showToastShort(getActivity(), getString(R.string.error_in_fetch_data));
        }
    };

    private void doSend() {
        // Same check as doShare, so nothing is built or sent for a blank address or one without
        // "@".
        if(email.getText().toString().trim().equals("") || !email.getText().toString().contains("@")) {
            Assist.showToastShort(getActivity(), getString(R.string.please_fill_all));
            return;
        }

        // The service is built before the connectivity check, but it only starts when a network is
        // connected. Otherwise the user gets a toast and nothing is sent.
        service = new RestfulInviteFriends("http://www.musicapp.example/api2.php", email.getText().toString());
        if(Assist.isNetworkConnected(getActivity())) {
            service.startDownload(rListener, AbstractRestful.REQUEST_TIMEOUT);
        } else {
            Assist.showToastShort(getActivity(), getString(R.string.please_connect_to_internet));
        }
    }

}
