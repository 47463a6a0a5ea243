/*
 * Plays one audio track in an activity's audio bar. play() releases any earlier track, checks the
 * views and the network, shows the bar dimmed, and hands creation of the MediaPlayer to a
 * background thread named AudioCreate. When that thread reports ready, the UI thread starts
 * playback if autoPlay is set and shows the duration, and a thread named AudioProgress keeps the
 * seek bar and elapsed time current. The mediaPlayer field is shared by these threads, the
 * listeners and MediaPlayerCreator, and null means no track is loaded. release() frees the track
 * and calls onExit; pauseAndReset() keeps the track loaded and rewinds it to the start.
 */
package com.pelvilio.base.classes;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.ResourceIds;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.interfaces.ActionListener;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AudioPlayer {
    public Activity activity;
    public ActionListener callback;

    public MediaPlayer mediaPlayer = null;
    /**
     * Set on each play call; at track completion or through PlayToggleListener, true releases the
     * track and hides the bar, while false only rewinds it via pauseAndReset.
     */
    public boolean autoPlay = true;
    /**
     * These three views are assigned from outside and are dereferenced by play and release without
     * a null check, so they must be set before the first play.
     */
    public SeekBar seekBar;
    public TextView timeText;
    public TextView durationText;

    public AudioPlayer(Activity activity, ActionListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Loads uri and, if autoPlay is true, starts it once it is prepared; returns early without
     * loading when views are missing, a remote URL is requested offline, or an AudioCreate thread
     * is still running.
     */
    public void play(final Uri uri, boolean autoPlay) {
        this.autoPlay = autoPlay;

        // Drops any previous track first; release also fires callback.onExit even when nothing was
        // loaded.
        release();
        if (hasMissingViews()) {
            BridgeUtils.logError("Error opening audio");
            release();
            return;
        }

        // Only remote HTTP URIs are refused while offline; local URIs go on to load.
        if (!((BlinkApp) BlinkApp.appContext).isOnline() && UrlHelper.isRemoteHttp(uri.toString())) {
            Toast.makeText(activity, activity.getString(StringResources.anno_video_err_d), Toast.LENGTH_SHORT).show();
            return;
        }

        BridgeUtils.logInfo("Open audio " + uri.getPath());
        // A creator that is still running could assign mediaPlayer after this call, so a second
        // one is not started.
        if (isThreadAlive()) {
            BridgeUtils.logError("thread audio alive");
            return;
        }

        // The bar stays at 0.6 alpha with the play button shown until onReady restores full alpha;
        // the pause button's visibility later serves as the is-playing flag for the progress loop
        // and SeekBarListener.
        seekBar.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        activity.findViewById(ViewIds.audio_play).setVisibility(View.VISIBLE);
        activity.findViewById(ViewIds.audio_pause).setVisibility(View.GONE);
        activity.findViewById(ViewIds.audioParent).setAlpha(0.6f);
        activity.findViewById(ViewIds.audioParent).setVisibility(View.VISIBLE);

        // Run by MediaPlayerCreator on the AudioCreate thread after MediaPlayer.create succeeded,
        // so view work is posted to the UI thread.
        Runnable onReady = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mediaPlayer can be released between posting and running, for example by
                        // a release call in the meantime.
                        if (mediaPlayer == null) {
                            BridgeUtils.logError("Mp audio null");
                            return;
                        }
                        if (AudioPlayer.this.autoPlay) {
                            mediaPlayer.start();
                            activity.findViewById(ViewIds.audio_play).setVisibility(View.GONE);
                            activity.findViewById(ViewIds.audio_pause).setVisibility(View.VISIBLE);
                        }

                        activity.findViewById(ViewIds.audioParent).setAlpha(1);
                        // The seek bar counts in milliseconds, so values from getCurrentPosition
                        // and for seekTo match it directly.
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(0);
                        if (callback != null)
                            callback.onEnter();

                        // Holds milliseconds; 125000 gives 2 minutes and 125 - 120 = 5 seconds,
                        // shown as 02:05.
                        int secs = mediaPlayer.getDuration();
                        durationText.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(secs),
                                TimeUnit.MILLISECONDS.toSeconds(secs) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(secs))
                        ));
                    }
                });

                // Started only after the UI update is posted; the loop ends once mediaPlayer
                // becomes null or a call on it throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls while paused; while playing updates the position every 200 ms
                        while (!(mediaPlayer == null)) {
                            if (activity == null
                                    || activity.findViewById(ViewIds.audio_pause).getVisibility() != View.VISIBLE)
                                continue;

                            try {
                                // Setting the progress also makes
                                // SeekBarListener.onProgressChanged post the same time-label
                                // update.
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                final int finalCurrentPosition = mediaPlayer.getCurrentPosition();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timeText.setText(String.format("%02d:%02d",
                                                TimeUnit.MILLISECONDS.toMinutes(finalCurrentPosition),
                                                TimeUnit.MILLISECONDS.toSeconds(finalCurrentPosition) -
                                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalCurrentPosition))
                                        ));
                                    }
                                });
                                Thread.sleep(200);
                            } catch (Exception e) {
                                BridgeUtils.logException(e, "Error audio.setProgress", false);
                                // Any failure, such as a call on a released player, ends the
                                // thread instead of retrying.
                                break;
                            }
                        }
                    }
                }, "AudioProgress").start();
            }
        };

        // Called by MediaPlayerCreator when MediaPlayer.create returned null; release then only
        // triggers onExit, because mediaPlayer is still null.
        Runnable onError = new Runnable() {
            @Override
            public void run() {
                BridgeUtils.logDebug("ERROR Runnable audio");
                release();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(StringResources.anno_video_err_d), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        new Thread(new MediaPlayerCreator(this, uri, onError, onReady), "AudioCreate").start();
    }

    /**
     * Scans every live thread for one named AudioCreate, so a creator started by any AudioPlayer
     * instance counts; returns true only if such a thread is found and still alive.
     */
    public boolean isThreadAlive() {
        Thread thread = null;
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (Thread t : threads) {
            if (!t.getName().equals("AudioCreate"))
                continue;
            thread = t;
            break;
        }
        return !(thread == null || !thread.isAlive());
    }

    /**
     * Checks only the activity and the three controller views; seekBar, timeText and durationText
     * are not covered.
     */
    public final boolean hasMissingViews() {
        return activity == null
                || activity.findViewById(ViewIds.audio_play) == null
                || activity.findViewById(ViewIds.audio_pause) == null
                || activity.findViewById(ViewIds.audioParent) == null;
    }

    /**
     * Recolors the audio bar with the inverted palette; the background is tinted in place, while
     * the stop icon, progress drawable and thumb are replaced.
     */
    public void applyTheme() {
        // background
        int audioBackgroundInverted = ContextCompat.getColor(((BlinkApp) BlinkApp.appContext).getBaseContext(), ResourceIds.audio_background_inverted);

        LinearLayout audioController = activity.findViewById(ViewIds.audioParent);
        Drawable drawableBackground = audioController.getBackground();
        // mutate gives this view its own drawable state so the tint does not reach other views
        // sharing the resource; other background types are only logged and keep their color.
        if (drawableBackground instanceof ShapeDrawable) {
            ((ShapeDrawable) drawableBackground.mutate()).getPaint().setColor(audioBackgroundInverted);
        } else if (drawableBackground instanceof GradientDrawable) {
            ((GradientDrawable) drawableBackground.mutate()).setColor(audioBackgroundInverted);
        } else if (drawableBackground instanceof ColorDrawable) {
            ((ColorDrawable) drawableBackground.mutate()).setColor(audioBackgroundInverted);
        } else {
            BridgeUtils.logError("Not a valid background type");
        }

        // control color
        int audioControlsInverted = ContextCompat.getColor(((BlinkApp) BlinkApp.appContext).getBaseContext(), ResourceIds.audio_controls_inverted);
        ((ImageView) activity.findViewById(ViewIds.audio_play)).setColorFilter(audioControlsInverted);
        ((ImageView) activity.findViewById(ViewIds.audio_pause)).setColorFilter(audioControlsInverted);
        ImageView btnStop = activity.findViewById(ViewIds.audio_stop);
        btnStop.setImageDrawable(ContextCompat.getDrawable(((BlinkApp) BlinkApp.appContext).getBaseContext(), Drawables.stop_inverted_colors));
        btnStop.setColorFilter(audioControlsInverted);

        // text color
        int timeTextInverted = ContextCompat.getColor(((BlinkApp) BlinkApp.appContext).getBaseContext(), ResourceIds.audio_timers_inverted);
        timeText.setTextColor(timeTextInverted);
        durationText.setTextColor(timeTextInverted);

        // progress bar color
        SeekBar audioBar = ((SeekBar) activity.findViewById(ViewIds.audio_progress));
        audioBar.setProgressDrawable(ContextCompat.getDrawable(((BlinkApp) BlinkApp.appContext).getBaseContext(), Drawables.audio_seekbar_inverted));

        int audioThumbInverted = ContextCompat.getColor(((BlinkApp) BlinkApp.appContext).getBaseContext(), ResourceIds.audio_thumb_inverted);
        Drawable bolita = ContextCompat.getDrawable(((BlinkApp) BlinkApp.appContext).getBaseContext(), Drawables.bolita);
        // MULTIPLY scales the thumb's own colors by the theme color instead of painting over them.
        bolita.setColorFilter(audioThumbInverted, PorterDuff.Mode.MULTIPLY);
        audioBar.setThumb(bolita);
    }

    /**
     * Frees the player, sets the elapsed time to 00:00 and hides the bar; onExit runs on every
     * call, whether or not a track was loaded.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled right after release so the AudioProgress loop and the listeners stop using
            // the freed player.
            mediaPlayer = null;
            timeText.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(0),
                    TimeUnit.MILLISECONDS.toSeconds(0) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0))
            ));

            if (!hasMissingViews()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(ViewIds.audioParent).setVisibility(View.GONE);
                    }
                });
            }
        }
        if(callback != null) {
            callback.onExit();
        }
    }

    /**
     * Rewinds a loaded track and shows the play button, keeping the MediaPlayer so
     * PlayClickListener can start it again; does nothing when no track is loaded.
     */
    public static void pauseAndReset(AudioPlayer player) {
        MediaPlayer mp = player.mediaPlayer;
        if (mp != null) {
            mp.pause();
            mp.seekTo(0);
            if (player.seekBar != null)
                player.seekBar.setProgress(0);
            if (player.activity.findViewById(ViewIds.audio_play) != null && player.activity.findViewById(ViewIds.audio_pause) != null) {
                player.activity.findViewById(ViewIds.audio_play).setVisibility(View.VISIBLE);
                player.activity.findViewById(ViewIds.audio_pause).setVisibility(View.GONE);
            }
        }
    }
}
