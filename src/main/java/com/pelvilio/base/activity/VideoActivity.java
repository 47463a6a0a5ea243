/*
 * Plays one video named by the "url" intent extra in a VideoView with standard MediaController
 * controls, under an action bar showing a logo on a fixed dark blue background. A path under the
 * app's dataPath becomes a file URI, and any other string is parsed as a URI directly. A close
 * item in the options menu finishes the activity.
 */
package com.pelvilio.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;

import java.io.File;

/**
 * Activity that plays a video.
 */
public class VideoActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setLogo(Drawables.logo_toolbar);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The "url" extra is required: without it url is null and startsWith throws.
    String url = intent.getStringExtra("url");
    BridgeUtils.logInfo("Pine vídeo " + url);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#223665")));
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    Uri uri;
    // For example dataPath + "v/a.mp4" becomes a file URI through File, while a string with a
    // scheme is passed to Uri.parse unchanged.
    if (url.startsWith(((BlinkApp)BlinkApp.appContext).dataPath)) {
      File fvideo = new File(url);
      uri = Uri.fromFile(fvideo);
    } else {
      uri = Uri.parse(url);
    }

    // The layout must be set before findViewById, or the VideoView lookup returns null.
    setContentView(com.pelvilio.base.LayoutRes.video_layout);
    final VideoView videoview = (VideoView)findViewById(com.pelvilio.base.ViewIds.videoView);
    videoview.setVideoURI(uri);

    MediaController mc = new MediaController(this);
    videoview.setMediaController(mc);

    videoview.requestFocus();
    videoview.start();
  }

  /**
   * Method that is triggered when creating the toolbar
   * @param menu Menu element of the toolbar
   * @return True if the option menu is to be shown
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Close button in the toolbar
    MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, getString(StringResources.close));
    // The item is always shown as an action with the close icon; returning true from the listener
    // consumes the click.
    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        finish();
        return true;
      }
    });
    return true;
  }

}
