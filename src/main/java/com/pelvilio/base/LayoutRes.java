/*
 * Holds the layout resource ids as compile-time int constants, numbered one apart in name order.
 */
package com.pelvilio.base;

/**
 * Layout resource ids, pinned in res/values/public.xml.
 */
public final class LayoutRes {
  /**
   * Being static final ints, these values are inlined into the code that reads them. A change here
   * reaches that code only when it is recompiled.
   */
  public static final int action_bar = 2131427328;
  public static final int action_bar2 = 2131427329;
  public static final int alert_dialog = 2131427330;
  public static final int login_layout = 2131427331;
  public static final int progress_layout = 2131427332;
  public static final int record_audio_layout = 2131427333;
  public static final int recurso_elemento = 2131427334;
  public static final int tab_layout = 2131427335;
  public static final int tabs_layout = 2131427336;
  public static final int video_layout = 2131427337;
  public static final int webview_layout = 2131427338;
}
