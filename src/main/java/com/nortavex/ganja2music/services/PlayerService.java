/*
 * Runs a bound service that streams playlist entries through one MediaPlayer. A client binds and
 * sets the playlist, which selects entry 0 and rewrites its file list. It then calls initPlayer or
 * initPlayerFromCurrentBean. The prepared callback starts playback, shows the notification and
 * launches a loop that publishes the position once a second. On completion in Album mode,
 * nextTrack walks album files and then playlist entries. currentPlayBean, playListPosition and
 * albumListPosition form the shared cursor that every navigation method reads and writes, while
 * intents carrying PS_COMMAND and a phone-state receiver act on the same player.
 */
package com.nortavex.ganja2music.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.FileBean;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.uiextentions.PlayPauseNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerService extends Service {


    /**
     * Extra key read in onStartCommand, whose int value picks one of the PS_CMD_ codes below; an
     * absent key reads as -1 and nothing happens.
     */
    public static final String PS_COMMAND = "PS_COMMAND";
    public static final int PS_CMD_PLAY_RESUME = 1;
    public static final int PS_CMD_PAUSE = 2;
    public static final int PS_CMD_STOP = 3;

    /**
     * Handed out on every bind so clients can call this instance directly.
     */
    private PlayerBinder                  binder             = new PlayerBinder();
    private IncomingCallReceiver          incomingCallReceiver;
    /**
     * Entry being played; null before setPlaylist, after stop(true) and after onDestroy.
     * showServiceNotification reads its track and name, so initPlayer and play expect an entry to
     * be selected.
     */
    private PlayListBean                  currentPlayBean;
    private String                        currentPlayingURL  = null;
    private MediaPlayer                   player             = null;
    private ArrayList<PlayListBean>       playlist           = null;
    /**
     * Index of currentPlayBean in playlist; setPlayListPosition and the navigation methods move
     * the two together.
     */
    private int                           playListPosition;
    /**
     * Index into the current entry's file list, used only for entries whose type is not "music"
     * and reset to 0 whenever another entry becomes current.
     */
    private int                           albumListPosition;
    private PlayerStatusListener          statusListener     = null;
    private PlayerProgressUpdateTask      progressUpdateTask = null;
    /**
     * Only Album makes the completion listener advance; any other mode leaves the player idle
     * after a file ends.
     */
    private RepeatMode                    repeatMode         = RepeatMode.Album;
    /**
     * Fired once prepareAsync finishes: playback is started first, so the listener's
     * onMediaPrepared runs after start() has been called.
     */
    private MediaPlayer.OnPreparedListener onMediaPrepare    = new MediaPlayer.OnPreparedListener() {
                                                                 @Override
                                                                 public void onPrepared(MediaPlayer mp) {
                                                                     Assist.logInfo("Prepared...");
                                                                     play();
                                                                     if (statusListener != null) {
                                                                         statusListener.onMediaPrepared(mp);
                                                                     }
                                                                 }
                                                             };

    /**
     * Passes the streaming buffer percentage straight through to the listener.
     */
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdate = new MediaPlayer.OnBufferingUpdateListener() {
                                                                        @Override
                                                                        public void onBufferingUpdate(MediaPlayer mp,
                                                                                int percent) {
                                                                            if (statusListener != null) {
                                                                                statusListener
                                                                                        .onBufferedStatusChanged(mp,
                                                                                                percent);
                                                                            }
                                                                        }
                                                                    };

    /**
     * The listener is told first and only then does nextTrack move the cursor, so state read in
     * onPlayBackCompleted still describes the finished file.
     */
    private MediaPlayer.OnCompletionListener onMediaPlaybackCompleted = new MediaPlayer.OnCompletionListener() {
                                                                          @Override
                                                                          public void onCompletion(MediaPlayer mp) {
                                                                              if (statusListener != null) {
                                                                                  statusListener
                                                                                          .onPlayBackCompleted(mp);
                                                                              }
                                                                              if (repeatMode == RepeatMode.Album) {
                                                                                  nextTrack();
                                                                              }
                                                                          }
                                                                      };

    @Override
    public void onCreate() {
        super.onCreate();
        // One MediaPlayer serves the whole service lifetime: initPlayer resets and reuses it, and
        // onDestroy releases it.
        player = new MediaPlayer();
        player.setOnPreparedListener(onMediaPrepare);
        player.setOnBufferingUpdateListener(onBufferingUpdate);
        player.setOnCompletionListener(onMediaPlaybackCompleted);
        // Paired with the unregister in onDestroy.
        registerCallReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class result is returned unchanged, so restart behaviour is the Service
        // default.
        int ret = super.onStartCommand(intent, flags, startId);

        if (intent != null && intent.getExtras() != null) {
            int command = intent.getExtras().getInt(PS_COMMAND, -1);
            // Both the play/resume and pause codes go through playPause, which chooses between
            // pause and start by isPlaying alone.
            if (command != -1 && player != null) {
                switch (command) {
                    case PS_CMD_PLAY_RESUME:
                        playPause();
                        break;
                    case PS_CMD_PAUSE:
                        playPause();
                        break;
                    case PS_CMD_STOP:
                        // A full stop also drops the current entry.
                        stop(true);
                        break;
                }
            }
        }

        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The progress task is cancelled so its loop stops touching the player, and the player is
     * released. The call receiver registered in onCreate is unregistered to pair with it, and its
     * phone state listener stops listening.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressUpdateTask != null) {
            progressUpdateTask.cancel(true);
        }
        player.release();
        currentPlayBean = null;
        hideServiceNotification();
        unregisterReceiver(incomingCallReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(incomingCallReceiver.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void registerCallReceiver() {
        // Each phone-state broadcast makes the receiver attach its PhoneStateListener, which does
        // the pausing.
        final IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        incomingCallReceiver = new IncomingCallReceiver();
        registerReceiver(incomingCallReceiver, intentFilter);
    }


    public MediaPlayer getPlayer() {
        return player;
    }


    /**
     * Order matters: the busy notification goes up first, reset() returns the player to the idle
     * state so setDataSource is allowed after an earlier file, and prepareAsync returns at once
     * while onMediaPrepare starts playback later. An IOException is printed and the listener still
     * hears that preparing started.
     */
    public void initPlayer(String source) {
        currentPlayingURL = source;

        showServiceNotification(R.mipmap.ic_launcher, 0, 0, true);

        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (statusListener != null) {
            statusListener.onPreparingStarted(player);
        }
    }


    /**
     * Starts the current entry at its first file; an entry with no files leaves the player
     * untouched.
     */
    public void initPlayerFromCurrentBean() {
        if (!currentPlayBean.getFiles().isEmpty()) {
            initPlayer(currentPlayBean.getFiles().get(0).getUrl());
        }
    }


    /**
     * Duration is valid only once prepared, so this runs from the prepared callback. Each call
     * starts a new progress task; an earlier one leaves its loop once isPlaying turns false.
     */
    public void play() {
        showServiceNotification(R.mipmap.ic_launcher, 0, player.getDuration(), false);
        player.start();
        registerProgressUpdater();
    }


    public void pause() {
        player.pause();
    }


    /**
     * Flips the state by isPlaying alone and leaves the notification and the progress task as they
     * are.
     */
    public void playPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }

    }


    /**
     * While looping, MediaPlayer repeats the file itself and does not call the completion
     * listener, so Album advancing is held until looping is turned off.
     */
    public void repeat(boolean looping) {
        player.setLooping(looping);
    }


    /**
     * A full stop puts the player in the stopped state and clears the entry, so it must go through
     * initPlayer again and nextTrack or previousTrack return early; otherwise it pauses and seeks
     * to 0, ready for start().
     */
    public void stop(boolean fullStop) {
        hideServiceNotification();
        if (fullStop) {
            player.stop();
            currentPlayBean = null;
        } else {
            player.pause();
            player.seekTo(0);
        }
    }


    public ArrayList<PlayListBean> getPlaylist() {
        return playlist;
    }


    /**
     * Replacing the list selects entry 0, so an empty list throws from playlist.get;
     * albumListPosition keeps its old value.
     */
    public void setPlaylist(ArrayList<PlayListBean> playlist) {
        this.playlist = playlist;
        setPlayListPosition(0);
    }


    public int getPlayListPosition() {
        return playListPosition;
    }


    /**
     * Selection only: nothing plays until a later initPlayer call. The chosen entry's file list is
     * deduplicated and rewritten each time it becomes current.
     */
    public void setPlayListPosition(int playListPosition) {
        this.playListPosition = playListPosition;
        currentPlayBean = playlist.get(playListPosition);
        cleanPlaylistBeanDuplicatesForCurrentBean();
    }


    public int getAlbumListPosition() {
        return albumListPosition;
    }


    public void setAlbumListPosition(int albumListPosition) {
        this.albumListPosition = albumListPosition;
    }


    public String getCurrentPlayingURL() {
        return currentPlayingURL;
    }


    public PlayListBean getCurrentPlayBean() {
        return currentPlayBean;
    }


    /**
     * A "music" bean counts as one track, so advancing moves to the next playlist entry. Any other
     * type is an album: albumListPosition walks its files first and then moves to the next entry
     * at file 0. An entry without files is passed over to the next entry. Past the last entry the
     * player stops.
     */
    public void nextTrack() {
        if (currentPlayBean == null) return;
        if (currentPlayBean.getFiles().isEmpty()) {
            albumListPosition = 0;
            if (playListPosition + 1 < playlist.size()) {
                setPlayListPosition(playListPosition + 1);
                initPlayerFromCurrentBean();
            } else {
                player.stop();
            }
        } else {
            // Compared ignoring case, so "Music" also counts as a single track.
            boolean isTrack = currentPlayBean.getType().equalsIgnoreCase("music");
            if (isTrack) {
                albumListPosition = 0;
                if (playListPosition + 1 < playlist.size()) {
                    Assist.logInfo("Going to next position. Current:  " + playListPosition);
                    playListPosition++;
                    currentPlayBean = playlist.get(playListPosition);
                    cleanPlaylistBeanDuplicatesForCurrentBean();
                    Assist.logInfo("Next Track title:  " + currentPlayBean.getTrack());

                    if (!currentPlayBean.getFiles().isEmpty()) {
                        initPlayer(currentPlayBean.getFiles().get(0).getUrl());
                    }
                } else {
                    Assist.logInfo("Reached to end of play list");
                    player.stop();
                }
            } else {
                // Example: with 3 files and albumListPosition 1 it becomes 2 and file 2 plays; at
                // 2 the test 3 < 3 fails, so the next entry starts at its file 0.
                if (albumListPosition + 1 < currentPlayBean.getFiles().size()
                        && !currentPlayBean.getFiles().isEmpty()) {
                    albumListPosition++;
                    initPlayer(currentPlayBean.getFiles().get(albumListPosition).getUrl());
                } else {
                    albumListPosition = 0;
                    if (playListPosition + 1 < playlist.size()) {
                        playListPosition++;
                        currentPlayBean = playlist.get(playListPosition);
                        cleanPlaylistBeanDuplicatesForCurrentBean();
                        initPlayerFromCurrentBean();
                    } else {
                        player.stop();
                    }
                }
            }
        }
    }


    /**
     * Steps back by the same rules as nextTrack, except that an entry without files moves forward
     * and an album reached from the next entry starts at its file 0, not its last. At entry 0 the
     * player is stopped, but the entry stays selected.
     */
    public void previousTrack() {
        if (currentPlayBean == null) return;
        if (currentPlayBean.getFiles().isEmpty()) {
            nextTrack();
        } else {
            boolean isTrack = currentPlayBean.getType().equalsIgnoreCase("music");
            if (isTrack) {
                if (playListPosition == 0) {
                    player.stop();
                } else {
                    playListPosition--;
                    currentPlayBean = playlist.get(playListPosition);
                    cleanPlaylistBeanDuplicatesForCurrentBean();
                    initPlayerFromCurrentBean();
                }
            } else {
                // Inside an album the previous file of the same entry plays; only at file 0 does
                // the cursor leave the entry.
                if (albumListPosition == 0) {
                    if (playListPosition == 0) {
                        player.stop();
                    } else {
                        playListPosition--;
                        currentPlayBean = playlist.get(playListPosition);
                        cleanPlaylistBeanDuplicatesForCurrentBean();
                        initPlayerFromCurrentBean();
                    }
                } else {
                    albumListPosition--;
                    initPlayer(currentPlayBean.getFiles().get(albumListPosition).getUrl());
                }
            }
        }
    }


    /**
     * Each file collects the later files equal to it whose type is mp3 or video. Example: for
     * files A, B, A2 with A equal to A2 and A2 an mp3, A's dependencies become A and A2, and A2 is
     * then dropped as a duplicate.
     */
    private void cleanPlaylistBeanDuplicatesForCurrentBean() {
        for (int ind = 0; ind < currentPlayBean.getFiles().size(); ind++) {
            FileBean src = currentPlayBean.getFiles().get(ind);
            // The self-entry is added only while the list is empty, so selecting the same entry
            // again does not add it twice.
            if (src.getDependencies().isEmpty()) {
                src.getDependencies().add(src);
            }
            for (int ind2 = ind + 1; ind2 < currentPlayBean.getFiles().size(); ind2++) {
                FileBean target = currentPlayBean.getFiles().get(ind2);
                if (src.equals(target) && (target.getType().equalsIgnoreCase("mp3") || target
                                .getType().equalsIgnoreCase("video"))) {
                    src.getDependencies().add(target);
                }
            }
        }

        // drop zip entries and duplicates
        Set<FileBean> uniques = new LinkedHashSet<>();
        // LinkedHashSet.add keeps the first of equal elements, which is the one holding the
        // collected dependencies. Zip entries never enter the list.
        for (FileBean f : currentPlayBean.getFiles()) {
            if (!f.getType().equalsIgnoreCase("zip")) {
                uniques.add(f);
            }
        }

        // The set keeps the order the files came in, so index 0 and albumListPosition follow
        // the reply's track order.
        currentPlayBean.setFiles(new ArrayList<FileBean>(uniques));
    }


    public PlayerStatusListener getStatusListener() {
        return statusListener;
    }


    public void setStatusListener(@Nullable PlayerStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * An AsyncTask instance can run only once, so each call builds a new one; the field keeps the
     * latest so onDestroy can cancel it.
     */
    public void registerProgressUpdater() {
        progressUpdateTask = new PlayerProgressUpdateTask();
        progressUpdateTask.execute();
    }


    /**
     * initPlayer passes busy true before preparing, while play and the progress task pass false
     * along with position and duration.
     */
    public void showServiceNotification(int ic_res, int progress, int progressMax, boolean busy) {
        PlayPauseNotification
                .build(this, ic_res, currentPlayBean.getTrack(), currentPlayBean.getName(),
                        progress, progressMax, busy);
    }


    public void hideServiceNotification() {
        PlayPauseNotification.cancelNotification(this);
    }


    public RepeatMode getRepeatMode() {
        return repeatMode;
    }


    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }


    /**
     * Returned by onBind; getService gives the bound client this service instance.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }


    /**
     * Polls the position on a worker thread once a second and hands it to the main thread through
     * publishProgress. The loop also ends as soon as the player is not playing, so a pause ends
     * the task.
     */
    private class PlayerProgressUpdateTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled() && player.isPlaying()) {
                publishProgress(player.getCurrentPosition());
                try {
                    // cancel(true) interrupts this sleep; the exception is printed and the loop
                    // condition then sees isCancelled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            // The notification reads the player position afresh, while the listener gets the
            // newest published value, the last of the batch.
            showServiceNotification(R.drawable.ic_notification, player.getCurrentPosition(),
                    player.getDuration(), false);
            if (statusListener != null) {
                statusListener.onProgressChanged(player, values[values.length - 1]);
            }
        }
    }


    /**
     * The receiver does no pausing itself: each broadcast only attaches the listener, which reacts
     * to call states.
     */
    public class IncomingCallReceiver extends BroadcastReceiver {
        private int     prev_state;
        private Context mContext;
        String incoming_number;
        /** Listening again with the same listener adds no second one. */
        private final CustomPhoneStateListener phoneStateListener = new CustomPhoneStateListener();


        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            TelephonyManager tMgr =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        public class CustomPhoneStateListener extends PhoneStateListener {
            private static final String TAG = "CustomPhoneStateListener";

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A null or empty number keeps the last number seen.
                if (incomingNumber != null && incomingNumber.length() > 0) {
                    incoming_number = incomingNumber;
                }
                // Only RINGING acts on playback; OFFHOOK and IDLE only update prev_state, and
                // playback is not resumed when the call ends.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        prev_state = state;
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        prev_state = state;
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        if ((prev_state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                            prev_state = state;

                        }
                        if ((prev_state == TelephonyManager.CALL_STATE_RINGING)) {
                            prev_state = state;
                        }
                        break;
                }
            }


        }
    }


    /**
     * Only Album is tested by the completion listener; looping a single file is set separately
     * through repeat().
     */
    public enum RepeatMode {Single, Album, None}
}
