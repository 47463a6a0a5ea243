package com.pelvilio.base.activity;

import android.view.View;

/**
 * Listener class for the event when the user clicks the close button in the dialog
 */
public class DismissDialogClickListener implements View.OnClickListener {
  public final Webview1Activity activity;

  /**
   * DismissDialogClickListener constructor
   * @param activity The activity where this listener was called
   */
  public DismissDialogClickListener(Webview1Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the user clicks the button
   * @param v The view forwarded from the event
   */
  public void onClick(View v) {
    // Requires alertDialog to be set. The field is not cleared here, so it still refers to the
    // dismissed dialog.
    activity.alertDialog.dismiss();
  }
}
