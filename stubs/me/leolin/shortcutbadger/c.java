package me.leolin.shortcutbadger;

import android.content.Context;

/** Stand-in for ShortcutBadger's other name for applyCount. */
public class c {
  public static boolean a(Context context, int badgeCount) {
    return ShortcutBadger.applyCount(context, badgeCount);
  }
}
