/*
 * Forwards progress callbacks to the login screen. start, setPercent and cancel first let the
 * parent class update its own state. setIndeterminate does not call the parent. Each callback then
 * posts a runnable through runOnUiThread, which updates the activity's progress views, so callers
 * need not be on the UI thread.
 */
package com.pelvilio.base.activity;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ProgressNotifier;

public class ActivitySession extends ProgressNotifier {

    public final LoginActivity2 loginActivity;

    public ActivitySession(LoginActivity2 loginActivity, int notificationId, boolean notificationsEnabled) {
        super(notificationId, notificationsEnabled);

        this.loginActivity = loginActivity;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        BridgeUtils.logInfo("");
        loginActivity.runOnUiThread(new ProgressIndeterminateRunnable(this, indeterminate));
    }

    @Override
    public void setPercent(int progress) {
        super.setPercent(progress);
        loginActivity.runOnUiThread(new ProgressValueRunnable(this, progress));
    }

    @Override
    public void start(String title, String message, int icon) {
        super.start(title, message, icon);
        loginActivity.runOnUiThread(new ProgressTitleRunnable(this, title));
    }

    @Override
    public void cancel() {
        // Cancelling hides the whole progress container rather than resetting the bar.
        super.cancel();
        loginActivity.runOnUiThread(new ProgressHideRunnable(this));
    }
}
