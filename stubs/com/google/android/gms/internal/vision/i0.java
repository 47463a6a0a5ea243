package com.google.android.gms.internal.vision;

/** Stand-in for a Play services wrapper around a {@link f0}. */
public class i0<T> implements f0<T> {
  public final f0<T> a;

  public i0(f0<T> delegate) {
    this.a = delegate;
  }
}
