package com.google.android.gms.internal.vision;

/** Stand-in for a Play services wrapper around a {@link f0}. */
public class g0<T> implements f0<T>, java.io.Serializable {
  public final f0<T> a;

  public g0(f0<T> delegate) {
    this.a = delegate;
  }
}
