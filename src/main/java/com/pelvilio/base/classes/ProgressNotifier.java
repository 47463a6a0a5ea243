/*
 * Reports download progress as a system notification and, when elementUniqueId is set, as
 * SET_PROGRESS_VALUE messages to DownloadManager. start must run before any reporting, because it
 * sets the message template, the 0–100 mapping range and the notification builder. reportProgress
 * allows at most one update per 300 ms, maps the raw percentage into the min–max range and caps it
 * at 99, so completion is never reported from here. The "%d" in the template is replaced with the
 * current percentage.
 */
package com.pelvilio.base.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;

public class ProgressNotifier {
    public int notificationId;
    public boolean notificationsEnabled;
    public NotificationManager notificationManager;
    public String messageTemplate;
    public int currentProgress = 0;
    public long lastUpdateTime = 0;

    public int minProgress;
    public int maxProgress;
    public float progressBase;
    public float progressScale;

    public NotificationCompat.Builder builder = null;
    public int lastReportedProgress = 0;
    public String elementUniqueId = null;


    //-------------------------------------------------------------------

    public ProgressNotifier(int notificationId, boolean notificationsEnabled) {
        this.notificationId = notificationId;
        this.notificationsEnabled = notificationsEnabled;
        // The manager is fetched only when notifications are enabled, and every use of it is
        // guarded by that same flag.
        if (notificationsEnabled)
            notificationManager = (NotificationManager) ((BlinkApp)BlinkApp.appContext).getSystemService(Context.NOTIFICATION_SERVICE);
    }

    //-------------------------------------------------------------------

    public void start(String title, String message, int icon) {
        messageTemplate = message;

        minProgress = 0;
        maxProgress = 100;
        progressBase = 0;
        progressScale = 0;

        if (notificationsEnabled) {
            // An existing builder is reused across start calls. A new one is created only while
            // builder is null, and the cancel before it removes any notification still shown under
            // this id.
            if (builder == null) {
                cancel();
                builder = new NotificationCompat.Builder(BlinkApp.appContext, String.valueOf(notificationId));
                builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            }

            // The title and icon are written straight into the builder's fields; an icon of 0
            // falls back to the platform sync icon.
            builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);

            if (icon == 0)
                builder.mNotification.icon = android.R.drawable.ic_popup_sync;
            else
                builder.mNotification.icon = icon;
        }

        setIndeterminate(false);

        setPercent(0);
    }

    //-------------------------------------------------------------------

    public String formatMessage(int percent) {
        return messageTemplate.replace("%d", String.valueOf(percent));
    }

    //-------------------------------------------------------------------

    public void setPercent(int percent) {
        currentProgress = percent;

        if (notificationsEnabled && builder != null) {
            builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(messageTemplate.replace("%d", String.valueOf(percent)));
            // From API 26 a notification needs a channel matching the builder's channel id. The
            // channel is created before each notify and named after the current text, or "-" when
            // that text is empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(notificationId),
                    messageTemplate.replace("%d", String.valueOf(percent)).isEmpty() ? "-" : messageTemplate.replace("%d", String.valueOf(percent)),
                    NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, builder.build());
        }

        // The timestamp is updated even when notifications are off, so the throttle in
        // reportProgress still applies.
        lastUpdateTime = System.currentTimeMillis();
    }

    //-------------------------------------------------------------------

    public void cancel() {
        if (notificationsEnabled) {
            notificationManager.cancel(notificationId);
            builder = null;
        }
    }

    //-------------------------------------------------------------------

    public void setIndeterminate(boolean indeterminate) {
        BridgeUtils.logInfo("");
    }

    //-------------------------------------------------------------------

    public void reportProgress(int progress) {
        if (System.currentTimeMillis() - lastUpdateTime < 300)
            return;
        // Example: with the 0–100 range set by start, progress 57 gives 57. With min 50 and max
        // 100 it gives 50 + 57*50/100 = 78.5, which is truncated to 78.
        int value = (int) (minProgress + (float) progress * (maxProgress - (float) minProgress) / 100);
        if (value >= 100)
            value = 99; // No notificar terminación
        if (value != currentProgress) {
            setPercent(value);
            lastReportedProgress = value;
            if (value >= 100 && value <= 102)
                lastReportedProgress = 99;
        }
        // This message goes out on every call that passes the throttle, even when the value did
        // not change. It carries the last reported value and is handled synchronously through a
        // direct handleMessage call.
        if(this.elementUniqueId != null)
        {
            Message message = new Message();
            message.what = AppConfig.UpdateEvent.SET_PROGRESS_VALUE.ordinal();
            Bundle info = new Bundle();
            info.putString("elemidUnique", this.elementUniqueId);
            info.putInt("progressCurrent", this.lastReportedProgress);
            message.setData(info);
            DownloadManager.getInstance().handleMessage(message);
        }
    }
}
