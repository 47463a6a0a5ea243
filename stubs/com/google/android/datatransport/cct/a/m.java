package com.google.android.datatransport.cct.a;

/** Stand-in for the datatransport log request type held by {@link d}. */
public abstract class m {
}
