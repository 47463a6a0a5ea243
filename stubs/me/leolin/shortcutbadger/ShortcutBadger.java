package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stand-in for ShortcutBadger: the launcher badge is a device feature, so the count is kept where
 * the app's process can read it.
 */
public class ShortcutBadger {
  public static volatile int count;

  public static boolean applyCount(Context context, int badgeCount) {
    count = badgeCount;
    return true;
  }
}
