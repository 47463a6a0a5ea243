/*
 * Stub of the picker as an AlertDialog of four 0–255 sliders, seeded from the colour's alpha, red,
 * green and blue, that recolour a swatch on each move; OK passes the slider colour to the
 * listener, while Cancel or back calls onCancel.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the AmbilWarna colour picker: a dialog with a slider for each ARGB channel and a
 * swatch; OK reports the colour chosen, Cancel reports nothing.
 */
public class AmbilWarnaDialog {
  /** Receives the picker's result. */
  public interface OnAmbilWarnaListener {
    void onOk(AmbilWarnaDialog dialog, int color);

    void onCancel(AmbilWarnaDialog dialog);
  }

  private final AlertDialog dialog;
  /** One slider a channel: alpha, red, green, blue. */
  public final SeekBar[] channels = new SeekBar[4];
  private final TextView swatch;

  public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    swatch = new TextView(context);
    swatch.setMinHeight(96);
    layout.addView(swatch);
    int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
    for (int i = 0; i < 4; i++) {
      channels[i] = new SeekBar(context);
      channels[i].setMax(255);
      channels[i].setProgress(values[i]);
      channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          swatch.setBackgroundColor(getColor());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
      layout.addView(channels[i]);
    }
    swatch.setBackgroundColor(getColor());
    dialog = new AlertDialog.Builder(context)
        .setView(layout)
        .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(this, getColor()))
        .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(this))
        .setOnCancelListener(d -> listener.onCancel(this))
        .create();
  }

  /** The colour the sliders give. */
  public int getColor() {
    return Color.argb(channels[0].getProgress(), channels[1].getProgress(),
        channels[2].getProgress(), channels[3].getProgress());
  }

  public AlertDialog getDialog() {
    return dialog;
  }
}
