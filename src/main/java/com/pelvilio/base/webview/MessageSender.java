/*
 * Turns bridge requests into Messages for a Handler. Each helper packs its arguments into a Bundle
 * under the keys BaseMessageHandler reads, then calls dispatch with the BridgeAction ordinal as
 * what. The receiving handler runs them on its own looper thread.
 */
package com.pelvilio.base.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvilio.base.config.AppConfig;

public class MessageSender {

    public MessageSender(Handler handler) {
        this.handler = handler;
    }

    public final void dispatch(int message, Bundle values) {
        // A new Message is built on each call, and the given Bundle becomes its data as passed.
        Message msg = new Message();

        msg.what = message;
        msg.setData(values);

        this.handler.sendMessage(msg);
    }

    public void showLibro(String url ) {
        Bundle data = new Bundle();
        data.putString("url", url);

        dispatch(AppConfig.BridgeAction.SHOW_LIBRO.ordinal(), data);
    }


    public void showExternalUrl(String url, boolean allowOrientationChange, String mode) {
        Bundle data = new Bundle();

        data.putString("url", url);
        data.putBoolean("allowOrientationChange", allowOrientationChange);
        data.putString("mode", mode);

        dispatch(AppConfig.BridgeAction.SHOW_EXTERNAL_URL.ordinal(), data);
    }

    public void forceLms(String responseType, String responseValue, boolean fromBack) {
            Bundle bundle = new Bundle();
            // responseType travels as "url", responseValue as "section" and fromBack as "fast",
            // the keys the FORCE_LMS branch reads back.
            bundle.putString("url", responseType);
            bundle.putString("section", responseValue);
            bundle.putBoolean("fast", fromBack);
            dispatch(AppConfig.BridgeAction.FORCE_LMS.ordinal(), bundle);
    }

    /*
        Instancia de handler de mensajes.
     */
    public Handler handler = null;
}
