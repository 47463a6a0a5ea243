package com.google.android.gms.internal.measurement;

/** Stand-in for a Play services value holder type used by BridgeUtils. */
public interface b2<T> {
}
