package com.google.firebase.crashlytics;

import com.google.firebase.crashlytics.internal.common.v;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Crashlytics instance: keeps recorded exceptions in memory, and its core
 * ({@code a.g}) keeps the custom keys and the user id.
 */
public class d {
  private static final d INSTANCE = new d();

  public final Core a = new Core();
  public final List<Throwable> recorded = new CopyOnWriteArrayList<>();

  public static d a() {
    return INSTANCE;
  }

  public void a(Throwable throwable) {
    if (throwable != null) {
      recorded.add(throwable);
    }
  }

  /** Stand-in for the Crashlytics core, holding the controller. */
  public static class Core {
    public final v g = new v(null);
  }
}
