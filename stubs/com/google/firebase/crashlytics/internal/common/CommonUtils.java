package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Stand-in for Crashlytics' common utilities. */
public class CommonUtils {
  /** Whether the app is a debuggable build. */
  public static boolean isAppDebuggable(Context context) {
    return context != null
        && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
