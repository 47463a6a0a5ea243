package com.google.android.datatransport.cct.a;

/** Stand-in for the datatransport base type of the Android client info value class {@link c}. */
public abstract class a {
}
