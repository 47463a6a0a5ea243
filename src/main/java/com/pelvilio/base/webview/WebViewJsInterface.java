/*
 * Exposes log and showToast to page JavaScript. The activity is held weakly and checked again on
 * the UI thread, because interface calls arrive on a background thread and the activity may be
 * gone by the time the toast runs.
 */
package com.pelvilio.base.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pelvilio.base.bridge.BridgeUtils;

import java.lang.ref.WeakReference;

public class WebViewJsInterface {

    public WeakReference<Activity> activityRef;


    public WebViewJsInterface(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @JavascriptInterface
    public void log(String message){
        BridgeUtils.logInfo("webviewlog: "+message);
    }
    @JavascriptInterface
    public void showToast(final String message) {
        if(activityRef.get() == null){
            return;
        }
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activityRef.get() == null){
                    return;
                }
                Toast.makeText(activityRef.get(), message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
