package com.google.android.datatransport.cct.a;

/** Stand-in for the datatransport base type of the batched log request value class {@link d}. */
public abstract class j {
}
