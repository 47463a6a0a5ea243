/*
 * Builds the MediaPlayer for an AudioPlayer on the thread it runs on, stores it in the player's
 * shared mediaPlayer field, and reports the result through one of two runnables: onError when
 * creation fails, otherwise onReady after the completion behaviour is attached.
 */
package com.pelvilio.base.classes;

import android.media.MediaPlayer;
import android.net.Uri;

import com.pelvilio.base.bridge.BridgeUtils;

public class MediaPlayerCreator implements Runnable {
    public final AudioPlayer player;
    public final Uri uri;
    public final Runnable onReady;
    public final Runnable onError;

    public MediaPlayerCreator(AudioPlayer player, Uri uri, Runnable onError, Runnable onReady) {
        this.player = player;
        this.uri = uri;
        this.onError = onError;
        this.onReady = onReady;
    }

    @Override
    public void run() {
        if (player.mediaPlayer != null) {
            BridgeUtils.logError("mp not null in thread");
            player.mediaPlayer.release();
        }
        // MediaPlayer.create prepares synchronously and returns null on failure, which is why it
        // runs off the UI thread.
        player.mediaPlayer = MediaPlayer.create(player.activity, uri);
        if (player.mediaPlayer == null) {
            onError.run();
        } else {

            player.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                }
            });
            player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            player.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            // At the end of a track, autoPlay mode releases the player and hides the bar;
            // otherwise the track is rewound so it can be played again.
            player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (player.autoPlay)
                        player.release();
                    else
                        AudioPlayer.pauseAndReset(player);
                }
            });

            onReady.run();
        }
    }

}
