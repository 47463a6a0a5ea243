/*
 * Hides the login screen's progress container on the UI thread when the session is cancelled; the
 * container keeps its layout space.
 */
package com.pelvilio.base.activity;

import android.view.View;

public class ProgressHideRunnable implements Runnable {

    public final ActivitySession activitySession;

    public ProgressHideRunnable(ActivitySession activitySession) {
        this.activitySession = activitySession;
    }

    @Override
    public void run() {
        activitySession.loginActivity.progressContainer.setVisibility(View.INVISIBLE);
    }
}
