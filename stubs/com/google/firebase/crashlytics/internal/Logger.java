package com.google.firebase.crashlytics.internal;

import android.util.Log;

/** Stand-in for the Crashlytics logger. */
public class Logger {
  private static final Logger DEFAULT_LOGGER = new Logger();

  public static Logger getLogger() {
    return DEFAULT_LOGGER;
  }

  public void w(String message) {
    Log.w("FirebaseCrashlytics", message);
  }
}
