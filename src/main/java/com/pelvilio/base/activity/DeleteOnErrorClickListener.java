package com.pelvilio.base.activity;

import android.view.View;

import com.pelvilio.base.bridge.BridgeUtils;

/**
 * Listener class for the event when the user clicks the delete button when a login error occurs
 */
public class DeleteOnErrorClickListener implements View.OnClickListener {
    public final LoginActivity2 target;
    public DeleteOnErrorClickListener(LoginActivity2 target) {
        this.target = target;
    }
    @Override
    public void onClick(View v) {
        // Close dialog, will be deleting content
        target.dismissDialog();
        // The logout confirmation runs only after the content deletion completes. An exception
        // thrown by the call itself is only logged, and the user stays on the screen.
        try {
            target.app.deleteContentAsync(target.activity, new Runnable() {
                public void run() {
                    target.app.confirmLogout(target.activity);
                }
            });
        } catch (Exception ex) {
            BridgeUtils.logError("Deleting content on login error:" + ex.getMessage());
        }
    }
}
