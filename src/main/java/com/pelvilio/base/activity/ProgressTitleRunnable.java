/*
 * Shows the progress container when a progress session starts. It resets the bar to zero and fills
 * the title and message views.
 */
package com.pelvilio.base.activity;

import android.view.View;

public class ProgressTitleRunnable implements Runnable {

    public final ActivitySession activitySession;
    public final String title;

    public ProgressTitleRunnable(ActivitySession activitySession, String title) {
        this.activitySession = activitySession;
        this.title = title;
    }

    @Override
    public void run() {
        activitySession.loginActivity.progressContainer.setVisibility(View.VISIBLE);
        activitySession.loginActivity.progressBar.setProgress(0);
        activitySession.loginActivity.progressTitle.setText(title);
        // Every literal %d in the session's template becomes 0; "%d of 100" shows "0 of 100".
        activitySession.loginActivity.progressMessage.setText(activitySession.messageTemplate.replace("%d", String.valueOf(0)));
    }
}
