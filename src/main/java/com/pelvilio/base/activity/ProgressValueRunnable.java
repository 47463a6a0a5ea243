/*
 * Moves the login screen's progress bar to the posted value and rewrites the message from the
 * session's template.
 */
package com.pelvilio.base.activity;

import android.widget.TextView;

public class ProgressValueRunnable implements Runnable {

    public final ActivitySession activitySession;
    public final int value;

    public ProgressValueRunnable(ActivitySession activitySession, int value) {
        this.activitySession = activitySession;
        this.value = value;
    }

    @Override
    public void run() {
        activitySession.loginActivity.progressBar.setProgress(value);
        TextView progressMessage = activitySession.loginActivity.progressMessage;
        // Plain text replacement rather than formatting: with value 42, "%d of 100" becomes "42 of
        // 100", and every %d is replaced.
        progressMessage.setText(activitySession.messageTemplate.replace("%d", String.valueOf(value)));
    }
}
