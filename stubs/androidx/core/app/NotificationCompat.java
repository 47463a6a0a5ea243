package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/** Stand-in for androidx.core's NotificationCompat. */
public class NotificationCompat {
  /**
   * Stand-in for the notification builder: {@code mNotification} holds the icon and flags;
   * {@code build()} builds a real Notification.
   */
  public static class Builder {
    public final Context mContext;
    public final String mChannelId;
    public CharSequence mContentTitle;
    public CharSequence mContentText;
    public Notification mNotification = new Notification();

    public Builder(Context context, String channelId) {
      this.mContext = context;
      this.mChannelId = channelId;
    }

    /** Sets or clears a Notification flag, such as FLAG_ONLY_ALERT_ONCE. */
    public void setFlag(int flag, boolean on) {
      mNotification.flags = on ? mNotification.flags | flag : mNotification.flags & ~flag;
    }

    /** Keeps a text as it is; the real builder limits its length. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
      return text;
    }

    public Notification build() {
      Notification n = new Notification.Builder(mContext, mChannelId)
          .setContentTitle(mContentTitle)
          .setContentText(mContentText)
          .setSmallIcon(mNotification.icon)
          .setOnlyAlertOnce((mNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
          .build();
      n.flags |= mNotification.flags;
      return n;
    }
  }
}
