/*
 * Implements every logger method with an empty body, so calls through AppLogger record nothing.
 */
package com.pelvilio.base.log;

/**
 * Logger that discards everything.
 */
public class NoOpLogger implements AppLogger {

    public NoOpLogger() {
    }

    @Override
    public void setCustomKey(String key, String value) {
    }

    @Override
    public void setUserId(int userId) {
    }

    @Override
    public void recordException(Exception e) {
    }
}
