package com.google.firebase.crashlytics;

import com.google.firebase.crashlytics.internal.common.CrashlyticsController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Crashlytics: keeps recorded exceptions in memory, and its core's
 * controller keeps the custom keys and the user id.
 */
public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public final Core core = new Core();
  public final List<Throwable> recorded = new CopyOnWriteArrayList<>();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(Throwable throwable) {
    if (throwable != null) {
      recorded.add(throwable);
    }
  }

  /** Stand-in for the Crashlytics core, holding the controller. */
  public static class Core {
    public final CrashlyticsController controller = new CrashlyticsController(null);
  }
}
