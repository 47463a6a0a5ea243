/*
 * Keeps the elapsed-time label in step with the seek bar and moves playback when the user drags
 * it; progress values are milliseconds because the bar's max is the track duration.
 */
package com.pelvilio.base.classes;

import android.view.View;
import android.widget.SeekBar;

import com.pelvilio.base.ViewIds;

import java.util.concurrent.TimeUnit;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayer player;

    public SeekBarListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Also fires for programmatic changes such as the AudioProgress updates; with no track
        // loaded the bar is held at 0.
        if (player.mediaPlayer == null) {
            player.seekBar.setProgress(0);
        } else {
            player.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.timeText.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(progress),
                            TimeUnit.MILLISECONDS.toSeconds(progress) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))
                    ));
                }
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (player.mediaPlayer == null || !player.mediaPlayer.isPlaying()) {
        } else {
            player.mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.mediaPlayer == null) {
            player.seekBar.setProgress(0);
        } else {
            // Playback resumes only if the pause button is still shown, so a track the user had
            // paused stays paused after seeking.
            player.mediaPlayer.seekTo(seekBar.getProgress());
            if (player.activity.findViewById(ViewIds.audio_pause).getVisibility() == View.VISIBLE)
                player.mediaPlayer.start();
        }
    }
}
