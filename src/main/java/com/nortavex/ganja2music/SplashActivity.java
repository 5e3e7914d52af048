/*
 * Entry screen that checks the network and then starts the app. It asks for READ_PHONE_STATE and
 * starts RegistrationIntentService. It then fetches an invite text, stores it in
 * MainActivity.inviteText and opens MainActivity. A failed fetch shows a toast and closes the
 * splash. A local broadcast receiver for "registration_complete" is registered in onResume and
 * removed in onDestroy. It warns when the stored preference says the token was not sent.
 */
package com.nortavex.ganja2music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;

import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.Setting;
import com.nortavex.ganja2music.classes.MyFragmentActivity;
import com.nortavex.ganja2music.gcm.RegistrationIntentService;
import com.nortavex.ganja2music.webservices.RestfulSettingUp;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends MyFragmentActivity {

	/**
	 * Built in onCreate only on the connected path.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9090;
	private static Context context;
	/**
	 * Keeps repeated onResume calls from registering the same receiver twice.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		String[] perms = { "android.permission.READ_PHONE_STATE" };
		if (PermissionChecker.checkSelfPermission(this,
				"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			// The request is shown while onCreate carries on; nothing below waits for the user's
			// answer.
			ActivityCompat.requestPermissions(this, perms, 128);
		}

		// Without a network the screen closes before the receiver, fetch or service are set up.
		if (!Assist.isNetworkConnected(this)) {
			Assist.showToastShort(this,
					getString(R.string.please_connect_to_internet));
			finish();
		} else {

			mRegistrationBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Reads "send_token_to_server" from the default preferences, treating an
					// absent key as false.
					boolean sentToken = PreferenceManager
							.getDefaultSharedPreferences(context).getBoolean(
									"send_token_to_server", false);

					if (!sentToken) {
						Assist.showToastLong(SplashActivity.this,
								"Can not send token");
					}

				}
			};
			// The fetch is asynchronous, so the service start and the postInfo handling below run
			// before its result arrives.
			fetchInviteText();
			startService(new Intent(this, RegistrationIntentService.class));
			String notifyPostInfoJson=getIntent().getStringExtra("postInfo");
			// Optional string extra; it is saved through Setting only when present.
			if(notifyPostInfoJson!=null)
				Setting.with(this).setNotificationPostJson(notifyPostInfoJson);
		}
	}

	/**
	 * Switches the process default locale and the given context's resource configuration to "fa".
	 */
	public static void changeLanguage(Context context) {

		String languageToLoad = "fa";
		Locale locale = new Locale(languageToLoad);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		Locale.setDefault(locale);
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	private void registerReceiver() {

		if (!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mRegistrationBroadcastReceiver,
					new IntentFilter("registration_complete"));
			isReceiverRegistered = true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver lives as long as this screen, so the broadcast manager keeps no finished
		// splash.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	public void fetchInviteText() {

		RestfulListener rl = new RestfulAdapter() {
			@Override
			public void onRestfulFinished(String url,
					HashMap<String, Object> parameters) {
				Assist.logInfo("SplashActivity:onRestfulFinished: Rec");
				// The response object is cast to String; any other type would throw
				// ClassCastException here.
				String inviteText = (String) parameters
						.get(AbstractRestful.PARAM_RESPONSE_OBJ);
				Assist.logInfo("SplashActivity:onRestfulFinished: Rec 2");
				// Hands the text over through a static field before MainActivity starts.
				MainActivity.inviteText = inviteText;
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(i);
				// Finishing removes the splash, so going back from MainActivity does not return
				// here.
				finish();
			}

			@Override
			public void onRestfulFailed(Exception ex,
					HashMap<String, Object> parameters) {
				// Failure closes the splash without opening MainActivity.
				Assist.logInfo("SplashActivity:onRestfulFailed: Failed");
				Assist.showToastLong(SplashActivity.this,
						getString(R.string.error_in_fetch_data));
				finish();
			}
		};

		new RestfulSettingUp(this, "http://www.api-host.example/api2.php").startDownload(rl, AbstractRestful.REQUEST_TIMEOUT);
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process rather than just this screen.
		System.exit(0);
	}
}
