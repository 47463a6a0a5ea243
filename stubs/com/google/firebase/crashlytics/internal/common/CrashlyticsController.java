package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Crashlytics controller: its user metadata, context and background worker,
 * which here runs each task at once and keeps what the tasks persist.
 */
public class CrashlyticsController {
  public final UserMetadata userMetadata = new UserMetadata();
  public Context context;
  public final BackgroundWorker backgroundWorker = new BackgroundWorker();
  public final Map<String, String> persistedKeys = new HashMap<>();
  public volatile String persistedUserId;

  public CrashlyticsController(Context context) {
    this.context = context;
  }

  /** Stand-in for the Crashlytics background worker. */
  public static class BackgroundWorker {
    public <T> T submit(Callable<T> task) {
      try {
        return task.call();
      } catch (Exception e) {
        return null;
      }
    }
  }
}
