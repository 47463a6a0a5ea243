package com.google.android.datatransport.cct.internal;

/**
 * Stand-in for the datatransport base type of the Android client info value class
 * {@link AutoValue_AndroidClientInfo}.
 */
public abstract class AndroidClientInfo {
}
