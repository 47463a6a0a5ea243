package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for androidx.core's notification builder: {@code d} is the title, {@code e} the text,
 * {@code N} the notification whose icon and flags are set; {@code a()} builds a real Notification.
 */
public class g {
  public final Context context;
  public final String channelId;
  public CharSequence d;
  public CharSequence e;
  public Notification N = new Notification();

  public g(Context context, String channelId) {
    this.context = context;
    this.channelId = channelId;
  }

  /** Sets or clears a Notification flag, such as FLAG_ONLY_ALERT_ONCE (8). */
  public void a(int flag, boolean on) {
    N.flags = on ? N.flags | flag : N.flags & ~flag;
  }

  /** Keeps a text as it is; the real builder limits its length. */
  public static CharSequence a(CharSequence text) {
    return text;
  }

  /** Builds the notification. */
  public Notification a() {
    Notification n = new Notification.Builder(context, channelId)
        .setContentTitle(d)
        .setContentText(e)
        .setSmallIcon(N.icon)
        .setOnlyAlertOnce((N.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
        .build();
    n.flags |= N.flags;
    return n;
  }
}
