package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics: exceptions are recorded locally, in {@link d}. */
public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(Throwable throwable) {
    d.a().a(throwable);
  }
}
