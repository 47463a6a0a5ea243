package com.google.android.datatransport.runtime.retries;

/** Stand-in for the datatransport call that HelperUtils.sendWithRetries repeats. */
public interface Function<I, R, E extends Throwable> {
  R apply(I input);
}
