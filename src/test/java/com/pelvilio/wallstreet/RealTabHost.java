package com.pelvilio.wallstreet;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's TabHost shadow, which keeps tab specs without adding their indicators
 * to the TabWidget, so that the platform's own TabHost runs as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    /** Replaces the tab spec's shadow likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
