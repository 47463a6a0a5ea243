package com.google.android.datatransport.cct.internal;

/**
 * Stand-in for the datatransport base type of the client info value class
 * {@link AutoValue_ClientInfo}.
 */
public abstract class ClientInfo {
  /** Stand-in for the client type. */
  public enum ClientType {
    UNKNOWN,
    ANDROID
  }
}
