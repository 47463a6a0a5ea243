/*
 * Progress notifier tied to one LoginActivity. setPercent and start first call the
 * ProgressNotifier versions, then post a runnable to the activity's UI thread that mirrors the
 * change on the bar and labels. setIndeterminate logs and posts without calling the superclass.
 * cancel adds nothing beyond the superclass. The posted runnables read messageTemplate from this
 * handler and the bound views from loginActivity.
 */
package com.pelvilio.wallstreet.activity;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ProgressNotifier;

public class ProgressHandler extends ProgressNotifier {
    public final LoginActivity loginActivity;

    public ProgressHandler(LoginActivity loginActivity, int notificationId, boolean notificationsEnabled) {
        super(notificationId, notificationsEnabled);

        this.loginActivity = loginActivity;
    }
    @Override
    public void setIndeterminate(boolean indeterminate) {
        BridgeUtils.logInfo("");
        loginActivity.runOnUiThread(new SetIndeterminateRunnable(this, indeterminate));
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        loginActivity.runOnUiThread(new UpdateProgressRunnable(this, percent));
    }

    @Override
    public void start(String title, String message, int icon) {
        super.start(title, message, icon);
        loginActivity.runOnUiThread(new ShowLabelRunnable(this, title));
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
