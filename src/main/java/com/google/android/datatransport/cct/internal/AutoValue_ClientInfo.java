/*
 * Pairs a client type with Android client details, and either may be null. equals and hashCode
 * treat two nulls as a match, and toString prints both fields as they are.
 */
package com.google.android.datatransport.cct.internal;

/**
 * Client type together with the Android client info.
 */
public final class AutoValue_ClientInfo extends ClientInfo {
  public final ClientInfo.ClientType clientType;
  public final AndroidClientInfo androidClientInfo;

  public AutoValue_ClientInfo(ClientInfo.ClientType clientType, AndroidClientInfo androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ClientInfo)) {
      return false;
    }
    AutoValue_ClientInfo other = (AutoValue_ClientInfo) o;
    // Each field is compared with null in mind: a null field matches only a null field in the
    // other object, and otherwise the field's own equals decides.
    return (clientType == null ? other.clientType == null : clientType.equals(other.clientType))
        && (androidClientInfo == null
            ? other.androidClientInfo == null
            : androidClientInfo.equals(other.androidClientInfo));
  }

  @Override
  public int hashCode() {
    // Computes ((1000003 ^ h1) * 1000003) ^ h2, with 0 used for a null field, so swapping the two
    // field values usually changes the hash.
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
