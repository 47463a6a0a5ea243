package com.google.android.datatransport.cct.a;

/**
 * Client type together with the Android client info.
 */
public final class e extends k {
  public final k.a clientType;
  public final com.google.android.datatransport.cct.a.a androidClientInfo;

  /**
   * Either field may be null. equals and hashCode treat two nulls as equal.
   */
  public e(k.a clientType, com.google.android.datatransport.cct.a.a androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof k)) {
      return false;
    }
    e other = (e) o;
    return (clientType == null ? other.clientType == null : clientType.equals(other.clientType))
        && (androidClientInfo == null
            ? other.androidClientInfo == null
            : androidClientInfo.equals(other.androidClientInfo));
  }

  @Override
  public int hashCode() {
    // clientType is mixed in first and multiplied by 1000003 before androidClientInfo. Swapping
    // the two values therefore changes the hash.
    int h = 1000003;
    h ^= clientType == null ? 0 : clientType.hashCode();
    h *= 1000003;
    h ^= androidClientInfo == null ? 0 : androidClientInfo.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ClientInfo{clientType=" + clientType + ", androidClientInfo=" + androidClientInfo + "}";
  }
}
