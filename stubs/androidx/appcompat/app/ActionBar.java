package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for appcompat's ActionBar, acting on the platform action bar. */
public class ActionBar {
  protected final android.app.ActionBar bar;

  /**
   * Unlike appcompat's abstract ActionBar, wraps a platform action bar and forwards each call.
   */
  public ActionBar(android.app.ActionBar bar) {
    this.bar = bar;
  }

  public void setBackgroundDrawable(Drawable drawable) {
    bar.setBackgroundDrawable(drawable);
  }

  public void setCustomView(int layoutId) {
    bar.setCustomView(layoutId);
  }

  public View getCustomView() {
    return bar.getCustomView();
  }

  public void setLogo(int resId) {
    bar.setLogo(resId);
  }

  public void setDisplayShowCustomEnabled(boolean enabled) {
    bar.setDisplayShowCustomEnabled(enabled);
  }

  public void setDisplayShowHomeEnabled(boolean enabled) {
    bar.setDisplayShowHomeEnabled(enabled);
  }

  public void setDisplayShowTitleEnabled(boolean enabled) {
    bar.setDisplayShowTitleEnabled(enabled);
  }

  public void setDisplayUseLogoEnabled(boolean enabled) {
    bar.setDisplayUseLogoEnabled(enabled);
  }
}
