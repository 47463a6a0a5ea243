package com.pelvilio.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listener class that represents the event where the user open the browser
 */
public class OpenUrlClickListener implements View.OnClickListener {

  public final Webview2Activity activity;

  /**
   * OpenUrlClickListener Constructor
   * @param activity Activity where the user have been navigating in the browser
   */
  public OpenUrlClickListener(Webview2Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the user clicks the button. This method set the url to navigate
   * depending of the status of the webView.
   * @param v View on which the event has been fired
   */
  public void onClick(View v) {
    // Despite its name, title holds the web view's current URL. It falls back to the activity's
    // url when the web view reports none or an empty one.
    String title = this.activity.webView.getUrl(); // Url
    if (title == null || title.isEmpty()) title = this.activity.url;
    // Opens the URL in an external app through ACTION_VIEW. An app that handles the URL must be
    // installed.
    Intent rightIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(title));
    this.activity.startActivity(rightIntent);
  }
}
