package com.google.android.datatransport.cct;

/** Stand-in for the datatransport call that HelperUtils.sendWithRetries repeats. */
public interface b<I, R, E extends Throwable> {
  R a(I input);
}
