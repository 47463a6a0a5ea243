/*
 * Runnable posted by ProgressHandler.setPercent. On the UI thread it moves the bar to the given
 * value and rewrites the message from messageTemplate.
 */
package com.pelvilio.wallstreet.activity;

public class UpdateProgressRunnable implements Runnable {
    public final int progress;
    public final ProgressHandler handler;

    public UpdateProgressRunnable(ProgressHandler handler, int progress) {
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    public void run() {
        handler.loginActivity.progressBar.setProgress(progress);
        // Every %d becomes the value, so for 45 a template "%d" shows "45".
        handler.loginActivity.progressMessage.setText(handler.messageTemplate.replace("%d", String.valueOf(progress)));
    }
}
