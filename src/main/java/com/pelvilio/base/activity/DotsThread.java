package com.pelvilio.base.activity;

/**
 * Thread class that animates the dots in the view while audio is being recorded
 */
public class DotsThread extends Thread {

  public final RecordAudioActivity activity;

  /**
   * DotsThread constructor
   * @param a Activity that called this thread
   */
  public DotsThread(RecordAudioActivity a){
    activity = a;
  }

  /**
   * Thread method that runs until the thread is interrupted.
   * Every 125 ms the number of displaying dots is changed
   */
  @Override
  public void run(){
    // Cycles through ".", ".." and "..." every 375 ms. The loop ends only by interruption.
    while(true){
      RecordAudioActivity.setDotsText(activity,".");
      // An interrupt that arrives while the text is being set leaves the flag raised. The next
      // sleep then throws at once, so the thread still ends.
      try{Thread.sleep(125);}catch(InterruptedException e){return;}
      RecordAudioActivity.setDotsText(activity,"..");
      try{Thread.sleep(125);}catch(InterruptedException e){return;}
      RecordAudioActivity.setDotsText(activity,"...");
      try{Thread.sleep(125);}catch(InterruptedException e){return;}
    }
  }
}
