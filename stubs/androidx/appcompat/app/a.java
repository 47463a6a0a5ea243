package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for appcompat's abstract action bar, acting on the platform action bar. */
public abstract class a {
  protected final android.app.ActionBar bar;

  protected a(android.app.ActionBar bar) {
    this.bar = bar;
  }

  /** setBackgroundDrawable. */
  public void a(Drawable drawable) {
    bar.setBackgroundDrawable(drawable);
  }

  /** setCustomView from a layout. */
  public void a(int layoutId) {
    bar.setCustomView(layoutId);
  }

  /** getCustomView. */
  public View b() {
    return bar.getCustomView();
  }

  /** setLogo. */
  public void b(int resId) {
    bar.setLogo(resId);
  }

  /** setDisplayShowCustomEnabled. */
  public void c(boolean enabled) {
    bar.setDisplayShowCustomEnabled(enabled);
  }

  /** setDisplayShowHomeEnabled. */
  public void d(boolean enabled) {
    bar.setDisplayShowHomeEnabled(enabled);
  }

  /** setDisplayShowTitleEnabled. */
  public void e(boolean enabled) {
    bar.setDisplayShowTitleEnabled(enabled);
  }

  /** setDisplayUseLogoEnabled. */
  public void f(boolean enabled) {
    bar.setDisplayUseLogoEnabled(enabled);
  }
}
