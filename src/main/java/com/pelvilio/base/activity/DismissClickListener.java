package com.pelvilio.base.activity;

import android.view.View;

/**
 * Listener class that dismisses the progress dialog of the move files task
 */
public class DismissClickListener implements View.OnClickListener {
  public final LoginActivity2.MoveBaseFilesTask target;
  public DismissClickListener(LoginActivity2.MoveBaseFilesTask target) {
    this.target = target;
  }
  /**
   * Event method triggered when the user clicks the button
   * @param v The view forwarded from the event
   */
  @Override
  public void onClick(View v) {
    // Only hides the dialog. This listener does not cancel the task.
    target.progressDialog.dismiss();
  }
}
