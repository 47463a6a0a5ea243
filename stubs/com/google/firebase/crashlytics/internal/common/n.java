package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Callable;

/** Stand-in for the Crashlytics task that persists the user id. */
public class n implements Callable<Void> {
  private final v controller;
  private final a1 metadata;

  public n(v controller, a1 metadata) {
    this.controller = controller;
    this.metadata = metadata;
  }

  @Override
  public Void call() {
    controller.persistedUserId = metadata.a;
    return null;
  }
}
