package com.google.firebase.crashlytics.internal.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Crashlytics user metadata: the user id and custom keys. */
public class UserMetadata {
  private static final int MAX_LENGTH = 1024;
  public String userId;
  private final Map<String, String> keys = new HashMap<>();

  /** Trims a value and cuts it to the length Crashlytics keeps. */
  public static String sanitizeAttribute(String value) {
    if (value == null) {
      return null;
    }
    String trimmed = value.trim();
    return trimmed.length() > MAX_LENGTH ? trimmed.substring(0, MAX_LENGTH) : trimmed;
  }

  /** Sets a custom key; a null key is refused. */
  public synchronized void setCustomKey(String key, String value) {
    if (key == null) {
      throw new IllegalArgumentException("Custom attribute key must not be null.");
    }
    keys.put(sanitizeAttribute(key), value == null ? "" : sanitizeAttribute(value));
  }

  public synchronized Map<String, String> getCustomKeys() {
    return Collections.unmodifiableMap(new HashMap<>(keys));
  }
}
