/*
 * Applies the indeterminate flag to the login screen's progress bar. ActivitySession posts it
 * through runOnUiThread, because views must be changed on the UI thread.
 */
package com.pelvilio.base.activity;

public class ProgressIndeterminateRunnable implements Runnable {

    public final ActivitySession activitySession;
    public final boolean indeterminate;

    public ProgressIndeterminateRunnable(ActivitySession activitySession, boolean indeterminate) {
        this.activitySession = activitySession;
        this.indeterminate = indeterminate;
    }

    @Override
    public void run() {
        activitySession.loginActivity.progressBar.setIndeterminate(indeterminate);
    }
}
