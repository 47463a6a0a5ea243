package androidx.appcompat.app;

/** Stand-in for appcompat's ActionBar over the platform action bar. */
public class ActionBar extends a {
  public ActionBar(android.app.ActionBar bar) {
    super(bar);
  }
}
