package com.google.android.gms.internal.measurement;

/** Stand-in for a Play services wrapper around a {@link b2}. */
public class d2<T> implements b2<T>, java.io.Serializable {
  public final b2<T> a;

  public d2(b2<T> delegate) {
    this.a = delegate;
  }
}
