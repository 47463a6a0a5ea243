package com.pelvilio.base.activity;

import android.widget.TextView;

/**
 * Runnable class for setting the text of the dots
 */
public class SetDotsRunnable implements Runnable {

  public final RecordAudioActivity activity;
  public final CharSequence text;

  /**
   * SetDotsRunnable constructor
   * @param a Activity of the runnable
   * @param msg Message to represent
   */
  public SetDotsRunnable(RecordAudioActivity a, CharSequence msg){
    activity = a;
    text = msg;
  }

  /**
   * Changes the text of the dots in the UI when the dots view exists
   */
  public void run(){
    // Runs on the UI thread. When the dots view is not in the layout, nothing changes.
    if(null != activity.findViewById(com.pelvilio.base.ViewIds.dots))
      ((TextView)activity.findViewById(com.pelvilio.base.ViewIds.dots)).setText(text);
  }
}
