package com.pelvilio.base.activity;

import android.content.Intent;
import android.view.View;

import com.pelvilio.base.bridge.BridgeUtils;

/**
 * Listener class for the event when the user clicks the button to close session
 */
public class LogoutClickListener implements View.OnClickListener {
  public final Webview1Activity activity;

  /**
   * Constructor for LogoutClickListener
   * @param activity The activity of which this has been called
   */
  public LogoutClickListener(Webview1Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the user clicks the button.
   * Deletes the content and goes to the login screen
   * @param v View forwarded from the event
   */
  public void onClick(View v) {
    // The dialog is closed before the deletion starts.
    this.activity.alertDialog.dismiss();
      this.activity.app.deleteContentAsync(this.activity.activity, new Runnable() {
        public void run() {
          // Go to login screen
          Intent loginActivityIntent = new Intent(LogoutClickListener.this.activity.activity, BridgeUtils.createBridge().getLoginActivityClass());
          LogoutClickListener.this.activity.startActivity(loginActivityIntent);
          // Finishing afterwards keeps Back from returning to the deleted content.
          LogoutClickListener.this.activity.finish();
        }
      });
  }
}
