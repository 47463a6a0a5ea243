package com.google.firebase.crashlytics.internal.common;

import java.util.Map;
import java.util.concurrent.Callable;

/** Stand-in for the Crashlytics task that persists the custom keys. */
public class PersistCustomKeysTask implements Callable<Void> {
  private final CrashlyticsController controller;
  private final Map<String, String> keys;

  public PersistCustomKeysTask(CrashlyticsController controller, Map<String, String> keys) {
    this.controller = controller;
    this.keys = keys;
  }

  @Override
  public Void call() {
    // Keeps the keys only in the controller's in-memory map, whereas Crashlytics writes them to
    // disk.
    synchronized (controller.persistedKeys) {
      controller.persistedKeys.clear();
      controller.persistedKeys.putAll(keys);
    }
    return null;
  }
}
