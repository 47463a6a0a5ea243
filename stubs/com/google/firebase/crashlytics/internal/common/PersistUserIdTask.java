package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Callable;

/** Stand-in for the Crashlytics task that persists the user id. */
public class PersistUserIdTask implements Callable<Void> {
  private final CrashlyticsController controller;
  private final UserMetadata metadata;

  public PersistUserIdTask(CrashlyticsController controller, UserMetadata metadata) {
    this.controller = controller;
    this.metadata = metadata;
  }

  @Override
  public Void call() {
    // Keeps the id only in memory, whereas Crashlytics writes it to disk.
    controller.persistedUserId = metadata.userId;
    return null;
  }
}
