package com.pelvilio.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

/**
 * Started by BlinkApp.closeApp once the local server is stopped: removes the app's task and ends
 * its process.
 */
public class CloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }
}
