package com.pelvilio.wallstreet.activity;

/**
 * Toggles the bar's indeterminate mode on the UI thread, as posted by ProgressHandler.setIndeterminate.
 */
public class SetIndeterminateRunnable implements Runnable {
    public final ProgressHandler handler;
    public final boolean indeterminate;

    public SetIndeterminateRunnable(ProgressHandler handler, boolean indeterminate) {
        this.handler = handler;
        this.indeterminate = indeterminate;
    }

    @Override
    public void run() {
        handler.loginActivity.progressBar.setIndeterminate(indeterminate);
    }
}
