package com.google.android.gms.internal.vision;

/** Stand-in for a Play services value holder type used by BridgeUtils. */
public interface f0<T> {
}
