package com.google.android.datatransport.cct.internal;

/** Stand-in for the datatransport log request type held by {@link AutoValue_BatchedLogRequest}. */
public abstract class LogRequest {
}
