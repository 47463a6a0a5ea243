/*
 * Holds the offline-support flag, a boxed Boolean constant fixed to false.
 */
package com.pelvilio.base.config;

public abstract class FeatureConfig extends RuntimeConfig {
    public static final Boolean offlineSupport = false;
}
