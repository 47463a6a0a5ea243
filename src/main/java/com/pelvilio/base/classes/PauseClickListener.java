/*
 * Pause button handler: does nothing when no track is loaded; otherwise it swaps to the play
 * button and pauses, so the progress loop and seek listener no longer treat the track as playing.
 */
package com.pelvilio.base.classes;

import android.view.View;

import com.pelvilio.base.ViewIds;

public class PauseClickListener implements View.OnClickListener {
    public final AudioPlayer player;

    public PauseClickListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        if (player.mediaPlayer == null) return;
        player.activity.findViewById(ViewIds.audio_play).setVisibility(View.VISIBLE);
        player.activity.findViewById(ViewIds.audio_pause).setVisibility(View.GONE);
        player.mediaPlayer.pause();
    }
}
