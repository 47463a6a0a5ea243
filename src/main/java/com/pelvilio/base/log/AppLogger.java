/*
 * Common contract for crash-reporting loggers: attach key/value pairs and a user id to reports,
 * and record caught exceptions.
 */
package com.pelvilio.base.log;

public interface AppLogger {
    public void setCustomKey(String key, String value);
    public void setUserId(int userId);
    public void recordException(Exception e);
}
