package com.pelvilio.wallstreet.activity;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ProgressNotifier;

/**
 * Mirrors progress changes onto the login activity's views. Each change is posted with
 * runOnUiThread, so views are touched only on the UI thread.
 */
public class ProgressHandler extends ProgressNotifier {
    public final LoginActivity loginActivity;

    public ProgressHandler(LoginActivity loginActivity, int resultDelayInMilliseconds, boolean supersedable) {
        super(resultDelayInMilliseconds, supersedable);

        this.loginActivity = loginActivity;
    }
    @Override
    public void logStatus(boolean indeterminate) {
        BridgeUtils.logInfo("");
        loginActivity.runOnUiThread(new SetIndeterminateRunnable(this, indeterminate));
    }

    @Override
    public void setPercent(int percent) {
        // The base state is updated first, then the view change is posted.
        super.setPercent(percent);
        loginActivity.runOnUiThread(new UpdateProgressRunnable(this, percent));
    }

    @Override
    public void start(String message, String format, int total) {
        super.start(message, format, total);
        loginActivity.runOnUiThread(new ShowLabelRunnable(this, message));
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
