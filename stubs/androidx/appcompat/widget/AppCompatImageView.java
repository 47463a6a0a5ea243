package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for appcompat's image view. */
public class AppCompatImageView extends ImageView {
  public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Skips appcompat's tint and background handling.
    super(context, attrs, defStyleAttr);
  }
}
