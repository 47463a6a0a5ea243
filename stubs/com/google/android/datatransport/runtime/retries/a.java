package com.google.android.datatransport.runtime.retries;

/** Stand-in for the datatransport retry policy: the next input for a result, or null to stop. */
public interface a<I, R> {
  I a(I input, R result);
}
