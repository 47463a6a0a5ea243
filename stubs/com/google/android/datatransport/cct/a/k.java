package com.google.android.datatransport.cct.a;

/** Stand-in for the datatransport base type of the client info value class {@link e}. */
public abstract class k {
  /** Stand-in for the client type. */
  public enum a {
    UNKNOWN,
    ANDROID
  }
}
