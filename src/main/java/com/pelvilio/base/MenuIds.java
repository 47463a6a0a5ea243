/*
 * Holds one int constant, menu_select_text, for other code to read.
 */
package com.pelvilio.base;

public final class MenuIds {
  public static final int menu_select_text = 2131492864;
}
