/*
 * Adds an analytics switch, a mock-server switch and a fixed default environment to the AppConfig
 * statics.
 */
package com.pelvilio.base.config;

public class RuntimeConfig extends AppConfig {
    public static final Environment defaultEnvironment = Environment.PRO;

    public static boolean analyticsEnabled = true;
    public static boolean mockServer      = false;
}
