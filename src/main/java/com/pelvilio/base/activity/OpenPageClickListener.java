package com.pelvilio.base.activity;

import android.view.View;

import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.webview.BaseWebviewActivity;

/**
 * Listener class for the event where the user starts downloading new contents
 */
public class OpenPageClickListener implements View.OnClickListener {
  public final Webview1Activity activity;

  /**
   * OpenPageClickListener constructor
   * @param activity Activity where this class is called from
   */
  public OpenPageClickListener(Webview1Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the user clicks the button.
   * Starts downloading the content and, when the device is online, updates the download state of the activity
   * @param v View forwarded from the event
   */
  public void onClick(View v) {
    // The download is started whether or not the device is online.
    ContentUpdater.getInstance().startDownload(this.activity.app.session.courseScope,
            true, new BaseWebviewActivity.UpdateHandler(this.activity.activity),this.activity.updateChecker,this.activity.activity);
    // The activity's download state is changed only when online.
    if(activity.app.isOnline()) this.activity.onDownloadStateChanged(false);
  }
}
