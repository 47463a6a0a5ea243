package com.google.android.datatransport.runtime.retries;

/** Stand-in for the datatransport retry strategy: the next input for a result, or null to stop. */
public interface RetryStrategy<I, R> {
  I shouldRetry(I input, R result);
}
