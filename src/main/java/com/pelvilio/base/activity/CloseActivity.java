package com.pelvilio.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.pelvilio.base.StringResources;

/**
 * Started by BlinkApp.closeApp once the local server is stopped: shows the exit message, removes
 * the app's task and ends its process.
 */
public class CloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(getApplicationContext(), StringResources.close_app, Toast.LENGTH_SHORT).show();
        finishAndRemoveTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }
}
