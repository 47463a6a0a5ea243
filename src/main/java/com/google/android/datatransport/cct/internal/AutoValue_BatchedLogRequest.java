/*
 * Holds a list of log requests and rejects null at construction. equals, hashCode and toString all
 * delegate to that list, so two batches match when their lists hold equal requests in the same
 * order.
 */
package com.google.android.datatransport.cct.internal;

import java.util.List;

/**
 * Wraps multiple log requests.
 */
public final class AutoValue_BatchedLogRequest extends BatchedLogRequest {
  public final List<LogRequest> logRequests;

  public AutoValue_BatchedLogRequest(List<LogRequest> logRequests) {
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    // The caller's list is kept by reference, not copied, so later edits to that list change what
    // equals, hashCode and toString report.
    this.logRequests = logRequests;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BatchedLogRequest)) {
      return false;
    }
    return logRequests.equals(((AutoValue_BatchedLogRequest) o).logRequests);
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= logRequests.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "BatchedLogRequest{logRequests=" + logRequests + "}";
  }
}
