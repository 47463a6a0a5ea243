package com.google.firebase.crashlytics.internal;

import android.util.Log;

/** Stand-in for the Crashlytics logger; {@code c} is its shared instance. */
public class b {
  public static final b c = new b();

  public void b(String message) {
    Log.w("FirebaseCrashlytics", message);
  }
}
