package androidx.multidex;

import android.content.Context;

/** Stand-in for androidx.multidex: the platform loads every dex file itself from API 21 on. */
public class MultiDex {
  public static void install(Context context) {
  }
}
