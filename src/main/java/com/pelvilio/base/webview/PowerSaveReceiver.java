/*
 * Forwards each power-save mode change to its owning activity, which warns only if it is the
 * current activity. The owner is held strongly.
 */
package com.pelvilio.base.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerSaveReceiver extends BroadcastReceiver{

    public final BaseWebviewActivity owner;

    public PowerSaveReceiver(BaseWebviewActivity activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.showPowerSaveWarning(true);
    }
}
