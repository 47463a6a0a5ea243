/*
 * Click handler that ends playback the same way track completion does: it releases the player in
 * autoPlay mode and otherwise rewinds it with pauseAndReset.
 */
package com.pelvilio.base.classes;

import android.view.View;

public class PlayToggleListener implements View.OnClickListener {
    public final AudioPlayer player;

    public PlayToggleListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        if (player.autoPlay)
            player.release();
        else
            AudioPlayer.pauseAndReset(player);
    }
}
