/*
 * Full-screen view onto the MediaPlayer held by PlayerService. onStart binds to the service. On
 * connection it sizes the seek bar, registers this screen as status listener and hands the
 * TextureView's surface to the player. Player callbacks update the seek bar, the time labels and
 * the buffering text, and completion closes the screen. The play button and seek bar drive the
 * player directly. The listener is cleared on stop and destroy only while it is still this screen.
 */
package com.nortavex.ganja2music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortavex.ganja2music.classes.MyFragmentActivity;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.services.PlayerStatusListener;

import java.text.DecimalFormat;
import java.util.Locale;

public class VideoFullScreenActivity extends MyFragmentActivity implements PlayerStatusListener,TextureView.SurfaceTextureListener,SeekBar.OnSeekBarChangeListener
{
	private ImageButton imgBtnPlayAndPause;
	private RelativeLayout controlHolder;
	private TextureView textureView;
	private SeekBar seekBar;
	private PlayerService playerService;
	private TextView totalTimeLabel,currentTimeLabel;
	/**
	 * Pads each time part to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat formatter=new DecimalFormat("00");
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Keeps the display awake while the video screen is shown.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.activity_video_full_screen);
		
		imgBtnPlayAndPause=findViewById(R.id.fullScreenVideo_imgBtnPlayAndPause);
		textureView=findViewById(R.id.fullScreenVideoActivitySurfaceView);
		totalTimeLabel=findViewById(R.id.fullScreenVideo_totalTimeLabel);
		currentTimeLabel=findViewById(R.id.fullScreenVideo_currentTileLabel);
		textureView.setSurfaceTextureListener(this);
		seekBar=findViewById(R.id.fullScreenVideoActivitySeekbar);
		seekBar.setOnSeekBarChangeListener(this);
		controlHolder=findViewById(R.id.fullScreenVideoActivityFooterHolderLayout);
		// Starts with the pause icon; the icon shows the action a tap will take.
		imgBtnPlayAndPause.setImageResource(R.drawable.player_pause);
		imgBtnPlayAndPause.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(playerService.getPlayer().isPlaying())
				{
					imgBtnPlayAndPause.setImageResource(R.drawable.player_play);
					playerService.getPlayer().pause();
				}
				else
				{
					imgBtnPlayAndPause.setImageResource(R.drawable.player_pause);
					// Resuming goes through the service's play, while pausing calls the player
					// directly.
					playerService.play();
				}
			}
		});
	}
	
	private ServiceConnection playerServiceConnection=new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			playerService=((PlayerService.PlayerBinder)service).getService();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					// The max is the duration in milliseconds, the same unit used by
					// onProgressChanged and seekTo.
					seekBar.setMax(playerService.getPlayer().getDuration());
					playerService.setStatusListener(VideoFullScreenActivity.this);
					// The texture may have become available before the binding.
					if(textureView.isAvailable())
						onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
				}
			});
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			
		}
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
		//We must bind to playService here
		Intent i=new Intent(this,PlayerService.class);
		// The service is created if it is not already running.
		bindService(i, playerServiceConnection, BIND_AUTO_CREATE);
		// A binding kept from before onStop gets no new connection callback, so the listener that
		// onStop removed is set again here.
		if (playerService != null) playerService.setStatusListener(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		//we must unregister listener here to not get memory leack
		if (playerService != null && playerService.getStatusListener() == this) playerService.setStatusListener(null);
	}

	public void toggleControls(View v)
	{
		if(controlHolder.getVisibility()==View.VISIBLE)
			controlHolder.setVisibility(View.GONE);
		else
			controlHolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
										  int height)
	{
		// Each callback wraps the texture in a new Surface and hands it to the player. Before the
		// binding there is no player yet; the connection hands the texture over then.
		if(playerService!=null)
			playerService.getPlayer().setSurface(new Surface(surface));
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height)
	{
		// Every size change wraps the texture in a new Surface for the player.
		playerService.getPlayer().setSurface(new Surface(surface));
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		// Runs for each updated frame, giving the player a fresh Surface each time.
		playerService.getPlayer().setSurface(new Surface(surface));
	}

	@Override
	public void onMediaPrepared(MediaPlayer mp)
	{
		seekBar.setMax(mp.getDuration());
	}

	@Override
	public void onBufferedStatusChanged(MediaPlayer mp, int percentage)
	{
		// At 100 the label shows the total time; otherwise e.g. 42 shows "(42%)".
		if(percentage==100)
			totalTimeLabel.setText(createFormattedTimeStamp(mp.getDuration()));
		else
			totalTimeLabel.setText(String.format(Locale.US, "(%d%%)", percentage));
	}
	
	private String createFormattedTimeStamp(int timeInMillis)
	{
		// Example: 125000 ms gives seconds 125 and min 2, then seconds 5, so "02:05"; 100 minutes
		// or more prints three digits.
		int 
		seconds=timeInMillis/1000,
		min=seconds/60;
		seconds=seconds%60;
		return String.format("%s:%s",
				formatter.format(min),formatter.format(seconds));
	}

	@Override
	public void onProgressChanged(MediaPlayer mp, int position) {
		seekBar.setProgress(position);
		// Programmatic setProgress reports fromUser false, so it does not trigger a seek back into
		// the player.
		currentTimeLabel.setText(createFormattedTimeStamp(position));
	}

	@Override
	public void onPreparingStarted(MediaPlayer mp) {
	}

	@Override
	public void onPlayBackCompleted(MediaPlayer mp) {
		// Closing leads to onDestroy, which clears the listener and unbinds.
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only drags by the user seek; the value is already in milliseconds.
		if(fromUser)
			playerService.getPlayer().seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		setResult(RESULT_OK);
		// The identity check keeps a listener set by another screen in place.
		if (playerService != null && playerService.getStatusListener() == this) playerService.setStatusListener(null);
		unbindService(playerServiceConnection);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Detaches this screen from the texture and the player before pausing, so later texture
		// callbacks do not reach the player.
		textureView.setSurfaceTextureListener(null);
		playerService.getPlayer().setSurface(null);
		playerService.pause();
		playerService.setStatusListener(null);
		this.finish();
	}
}
