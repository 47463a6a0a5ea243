/*
 * Abstract activity base that wraps the context with the locale from LocaleHelper and installs
 * MultiDex when attached, and keeps at most one tracked alert dialog. Subclasses call
 * initAudioPlayer and initPineDialog to lazily build a single AudioPlayer and PineImage, wiring
 * click and seek listeners to views looked up by ViewIds. The player is released on pause, stop
 * and destroy, and the PineImage is cleared and dropped on stop and destroy, so both must be
 * initialised again after the screen comes back.
 */
package com.pelvilio.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.classes.PauseClickListener;
import com.pelvilio.base.classes.PlayClickListener;
import com.pelvilio.base.classes.AudioPlayer;
import com.pelvilio.base.classes.SeekBarListener;
import com.pelvilio.base.classes.PlayToggleListener;
import com.pelvilio.base.classes.PineImage;
import com.pelvilio.base.classes.PineImageClickListener;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.LocaleHelper;

public abstract class BaseActivity extends AppCompatActivity {

  public Dialog alertDialog;
  public PineImage pineDialog = null;
  public AudioPlayer audioPlayer;

  public abstract void onInitViews();

  public abstract View getContentView();

  public void showAlert(Context context, String title, String message, String okMsg, View.OnClickListener okLister,
                        String cancelMsg, View.OnClickListener cancelListener) {

    // Any previous dialog is dismissed before a new one is stored, so only one alert is tracked;
    // this happens even when the context turns out null.
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
    }

    // On a null context the field keeps the just-dismissed dialog and no new one is shown.
    if (context == null) return;

    alertDialog = BlinkApp.showAlertDialog(context, title, message, okMsg, okLister, cancelMsg, cancelListener);

  }

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // For API levels 21 to 24 the override configuration is ignored; below 21 and from 25 up it is
    // applied normally.
    if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 25) {
      super.applyOverrideConfiguration(overrideConfiguration);
    }
  }

  @Override
  public void attachBaseContext(Context base) {
    // The locale must wrap the base context before super stores it, so resources resolved later
    // use that locale.
    Context context = LocaleHelper.applyLocale(base);
    super.attachBaseContext(context);
    MultiDex.install(this);
  }

  public void initAudioPlayer() {
    // The guard makes repeated calls reuse the existing player and its listeners.
    if (audioPlayer == null) {
      AudioPlayer player = new AudioPlayer(this, null);
      audioPlayer = player;
      player.activity.findViewById(ViewIds.audio_play)
              .setOnClickListener(new PlayClickListener(player));
      player.activity.findViewById(ViewIds.audio_pause)
              .setOnClickListener(new PauseClickListener(player));
      player.activity.findViewById(ViewIds.audio_stop)
              .setOnClickListener(new PlayToggleListener(player));
      // These lookups need the activity's layout already set with these ids; a missing view
      // returns null and later calls on it fail.
      player.seekBar = (SeekBar) player.activity.findViewById(ViewIds.audio_progress);
      player.timeText = (TextView) player.activity.findViewById(ViewIds.timeleft);
      player.durationText = (TextView) player.activity.findViewById(ViewIds.timeright);
      player.seekBar.setOnSeekBarChangeListener(new SeekBarListener(player));
    }
  }

  public void initPineDialog() {
    if (pineDialog == null) {
      // Passes whatever the subclass returns from getContentView, which may be null.
      PineImage image = new PineImage(getContentView(), null);
      pineDialog = image;
      image.view.findViewById(ViewIds.pineImageCerrar)
              .setOnClickListener(new PineImageClickListener(image));
    }
  }

  public void releaseAudioPlayer() {
    if (audioPlayer != null) {
      audioPlayer.release();
      // Keep the reference while the player's thread is still alive
      if (!audioPlayer.isThreadAlive()) {
        // While the thread is alive the released player stays referenced, so initAudioPlayer will
        // not build a new one until a later release sees the thread dead.
        audioPlayer = null;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releaseAudioPlayer();
    if (pineDialog != null) {
      pineDialog.clearImage();
      pineDialog = null;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing stops and releases audio but leaves the PineImage until onStop.
    releaseAudioPlayer();
  }

  @Override
  public void onStop() {
    super.onStop();
    releaseAudioPlayer();
    if (pineDialog != null) {
      pineDialog.clearImage();
      pineDialog = null;
    }
  }

}
