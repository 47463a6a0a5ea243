package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Crashlytics controller: its user metadata ({@code e_3}), context ({@code b_3})
 * and background worker ({@code f_3}), which here runs each task at once and keeps what the tasks
 * persist.
 */
public class v {
  public final a1 e_3 = new a1();
  public Context b_3;
  public final Worker f_3 = new Worker();
  public final Map<String, String> persistedKeys = new HashMap<>();
  public volatile String persistedUserId;

  public v(Context context) {
    this.b_3 = context;
  }

  /** Stand-in for the Crashlytics worker. */
  public static class Worker {
    public <T> T a(Callable<T> task) {
      try {
        return task.call();
      } catch (Exception e) {
        return null;
      }
    }
  }
}
