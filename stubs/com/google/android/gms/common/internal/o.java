package com.google.android.gms.common.internal;

/** Stand-in for the Play services holder that HelperUtils.wrapObject makes. */
public class o {
  public final Object a;
  public final Object b;

  public o(Object value, Object reference) {
    this.a = value;
    this.b = reference;
  }
}
