/*
 * Play button handler: with a track loaded, it shows the pause button, which lets the
 * AudioProgress loop resume updating, and starts or resumes playback from the current position.
 */
package com.pelvilio.base.classes;

import android.view.View;

import com.pelvilio.base.ViewIds;

public class PlayClickListener implements View.OnClickListener {
    public final AudioPlayer player;

    public PlayClickListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        if (player.mediaPlayer == null) return;
        player.activity.findViewById(ViewIds.audio_play).setVisibility(View.GONE);
        player.activity.findViewById(ViewIds.audio_pause).setVisibility(View.VISIBLE);
        player.mediaPlayer.start();
    }
}
