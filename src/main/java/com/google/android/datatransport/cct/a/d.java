package com.google.android.datatransport.cct.a;

import java.util.List;

/**
 * Wraps multiple log requests.
 */
public final class d extends j {
  public final List<m> logRequests;

  public d(List<m> logRequests) {
    // Null is rejected, but the list is stored as passed. Later changes to it therefore change
    // equals and hashCode.
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    this.logRequests = logRequests;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof j)) {
      return false;
    }
    // List equality means the same elements in the same order.
    return logRequests.equals(((d) o).logRequests);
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
