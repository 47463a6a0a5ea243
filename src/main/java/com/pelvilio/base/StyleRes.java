/*
 * Holds the style and theme resource ids as int constants, one apart in name order, inlined
 * wherever they are read.
 */
package com.pelvilio.base;

/**
 * Style resource ids, pinned in res/values/public.xml.
 */
public final class StyleRes {
  public static final int dialog_style = 2131623936;
  public static final int login_dialog_style = 2131623937;
  public static final int themeApp = 2131623938;
  public static final int themeAppNoActionBar = 2131623939;
  public static final int themeLogin = 2131623940;
}
