/*
 * Callbacks the player service invokes while the current file is preparing, prepared, buffering,
 * progressing and completed.
 */
package com.nortavex.ganja2music.services;

import android.media.MediaPlayer;

public interface PlayerStatusListener {

    void onPreparingStarted(MediaPlayer mediaPlayer);

    void onMediaPrepared(MediaPlayer mediaPlayer);

    /**
     * progress is the player position in milliseconds, published about once a second.
     */
    void onProgressChanged(MediaPlayer mediaPlayer, int progress);

    void onBufferedStatusChanged(MediaPlayer mp, int percent);

    void onPlayBackCompleted(MediaPlayer mediaPlayer);

}
