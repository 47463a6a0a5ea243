package com.pelvilio.base.config;

/**
 * The app's configuration: the settings of its parents, and whether this is a debug build.
 */
public class Config extends FeatureConfig {
    /** Turns on WebView remote debugging. */
    public static final boolean DEBUG = false;
}
