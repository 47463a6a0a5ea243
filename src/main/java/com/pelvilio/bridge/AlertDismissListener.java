/*
 * Click listener that closes the dialog stored in the given activity's alertDialog field whenever
 * the bound view is tapped.
 */
package com.pelvilio.bridge;

import android.view.View;

import com.pelvilio.base.activity.BaseActivity;

public class AlertDismissListener implements View.OnClickListener {
    public final BaseActivity activity;

    public AlertDismissListener(DefaultAlertManager manager, BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // activity.alertDialog must already be set when the click arrives.
        activity.alertDialog.dismiss();
    }
}
