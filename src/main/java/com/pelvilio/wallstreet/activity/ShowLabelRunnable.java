/*
 * Runnable posted by ProgressHandler.start. On the UI thread it shows the progress area, resets
 * the bar to 0 and sets the title to the label.
 */
package com.pelvilio.wallstreet.activity;

import android.view.View;

public class ShowLabelRunnable implements Runnable {
    public final String label;
    public final ProgressHandler handler;

    public ShowLabelRunnable(ProgressHandler handler, String label) {
        this.handler = handler;
        this.label = label;
    }

    @Override
    public void run() {
        handler.loginActivity.progressContainer.setVisibility(View.VISIBLE);
        handler.loginActivity.progressBar.setProgress(0);
        handler.loginActivity.progressTitle.setText(label);
        // Every %d in messageTemplate becomes 0, so a template such as "Loading %d" shows "Loading
        // 0".
        handler.loginActivity.progressMessage.setText(handler.messageTemplate.replace("%d", String.valueOf(0)));
    }
}
