package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for appcompat's AppCompatActivity: a platform Activity whose support action bar and
 * delegate act on the platform window and action bar.
 */
public class AppCompatActivity extends Activity {
  /** The support action bar over the platform one, or null when the theme has none. */
  public ActionBar getSupportActionBar() {
    android.app.ActionBar bar = getActionBar();
    return bar == null ? null : new ActionBar(bar);
  }

  /** The delegate, through which window features are requested. */
  public Delegate getDelegate() {
    return new Delegate();
  }

  /** Stand-in for appcompat's activity delegate. */
  public class Delegate {
    /** Requests a window feature, such as Window.FEATURE_NO_TITLE. */
    public boolean requestWindowFeature(int featureId) {
      return AppCompatActivity.this.requestWindowFeature(featureId);
    }
  }
}
