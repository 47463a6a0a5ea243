package com.pelvilio.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ProgressNotifier;

/**
 * Class that represents the dialog to show a progress bar
 */
public class ProgressDialogHelper extends ProgressNotifier {

  public Dialog dialog;
  public ProgressBar progressBar;
  public TextView titleView;
  public TextView messageView;
  public LinearLayout container;

  /**
   * Create title, progress bar and text views in the progress dialog
   * @param activity The activity where the progress bar is being displayed
   */
  public ProgressDialogHelper(Activity activity) {
    super(3, false);
    dialog = new Dialog(activity, StyleRes.login_dialog_style);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(LayoutRes.progress_layout);
    container = (LinearLayout) dialog.findViewById(ViewIds.ProgressBarContainer);
    progressBar = (ProgressBar) dialog.findViewById(ViewIds.progressBar);
    titleView = (TextView) dialog.findViewById(ViewIds.progressBarTitle);
    messageView = (TextView) dialog.findViewById(ViewIds.progressBarMsg);
    //Scale progress to 100%
    ViewGroup.LayoutParams params = progressBar.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    progressBar.setLayoutParams(params);
    final float marginInDp = 5;
    // Converts dp to pixels, rounding to nearest. At density 2.0, 5 dp gives 10.5 and then 10 px.
    // At density 1.5 it gives 8.0 and then 8 px.
    int px = (int)(marginInDp * progressBar.getResources().getDisplayMetrics().density + 0.5f);
    //Set margin to 5 both left and right
    progressBar.setPadding(px, 0, px, 0);
  }

  /**
   * Show the dialog to the user
   * @param title The title to show in the title view
   * @param message The message to show in the message view of the dialog
   * @param msgId The id of the message to show
   */
  @Override()
  public void start(String title, String message,int msgId) {
    // The base class is started before the views are filled. The bar and the message begin at 0
    // percent.
    super.start(title, message, msgId);
    //show dialog
    container.setVisibility(View.VISIBLE);
    progressBar.setProgress(0);
    titleView.setText(title);
    messageView.setText(formatMessage(0));
    BridgeUtils.logDebug("-->SHOWING Dialog progress");
    dialog.show();
  }

  /**
   * Set the percentage of the progress in the progress bar and message view
   * @param percent Integer values between 0 to 100
   */
  @Override
  public void setPercent(int percent) {
    super.setPercent(percent);
    BridgeUtils.logDebug("--> update:"+percent);
    progressBar.setProgress(percent);
    // Every "%d" in the template is replaced by the percent. For example, "Uploaded %d" with 40
    // reads "Uploaded 40". A template without "%d" is shown unchanged.
    messageView.setText(messageTemplate.replace("%d", String.valueOf(percent)));
  }

  /**
   * Close the dialog, when the user or the application send a cancel event
   */
  @Override
  public void cancel() {
    super.cancel();
    BridgeUtils.logDebug("-->CLOSING Dialog progress");
    // The container is hidden as well as the dialog dismissed, so a reused dialog does not flash
    // old content.
    container.setVisibility(View.INVISIBLE);
    dialog.dismiss();
  }

  /**
   * Sets whether the progress bar is indeterminate
   */
  @Override
  public void setIndeterminate(boolean indeterminate) {
    BridgeUtils.logInfo("");
    progressBar.setIndeterminate(indeterminate);
  }
}
