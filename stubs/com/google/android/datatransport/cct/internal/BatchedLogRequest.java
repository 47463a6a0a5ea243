package com.google.android.datatransport.cct.internal;

/**
 * Stand-in for the datatransport base type of the batched log request value class
 * {@link AutoValue_BatchedLogRequest}.
 */
public abstract class BatchedLogRequest {
}
