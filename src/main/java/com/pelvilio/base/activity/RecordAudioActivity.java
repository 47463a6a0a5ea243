package com.pelvilio.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.ScreenHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;

import java.io.File;
import java.io.IOException;

/**
 * Activity which handles recording audio from the user microphone.
 * Stores the recording in the data folder of the app.
 * Finishes returning an intent with the javascript callback to be executed.
 */
public class RecordAudioActivity extends BaseActivity {

	public MediaRecorder recorder;
	public String filePath = null;
  public String fileName;
  public String scriptName;
	public ImageView stopIcon,startIcon;
  /**
   * Used in seconds when the intent has no "maxsecs" extra.
   */
  public int defaultMaxSecs = 5;
  public int maxDurationMs;
	public String callback;
	public String callbackId;
	public String activityId;
	public Thread dotsThread;
	public Button cancelButton;
	public Button doneButton;

  /**
   * Handler callback for timeout during recording
   */
  public MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
    public void onInfo(MediaRecorder mr, int what, int extra) {
      // Only the max-duration event is handled, and it stops the recording just as the stop icon
      // would. Other info codes are ignored.
      if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        showErrorMessage(RecordAudioActivity.this, StringResources.record_audio_max_time_reached);
        stopRecording();
      }
    }
  };

  /**
   * Handler callback for errors during recording
   */
  public MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
    // The error is only reported. The recorder is not stopped or released here.
    public void onError(MediaRecorder mr, int what, int extra) {
      showErrorMessage(RecordAudioActivity.this, StringResources.record_audio_error_recording);
    }
  };

  /**
   * Show an error message to the user
   * @param c Context of the error message
   * @param message Resource id of the string message to show
   */
  public static void showErrorMessage(RecordAudioActivity c, int message) {
    c.showErrorDialog(message);
  }

  /**
   * Dismiss the alert dialog that may be showing errors
   * @param svc The activity of which the dialog is being dismissed
   */
  public static void dismissErrorDialog(RecordAudioActivity svc) {
    if (svc.alertDialog != null && svc.alertDialog.isShowing()) {
      svc.alertDialog.dismiss();
      // The reference is cleared only when a dialog was showing, so the next showErrorDialog
      // always stores a fresh dialog.
      svc.alertDialog = null;
    }
  }

  /**
   * Cancel recording and finish returning an empty callback so the javascript can restore the UI
   * @param c The activity to close which is handling the audio recording
   */
  public static void cancelRecording(RecordAudioActivity c) {
    // The partial file is deleted before returning. The empty "jscallback" tells the caller there
    // is nothing to run.
    c.deleteRecordedFile();
    Intent intent = new Intent();
    intent.putExtra("jscallback", "");
    c.setResult(Activity.RESULT_CANCELED, intent);
    c.releaseAudioPlayer();
    c.finish();
  }

  /**
   * Show an error message in an alert dialog
   * @param message Resource id of the message to show
   */
  public final void showErrorDialog(final int message) {
    alertDialog  = BlinkApp.showAlertDialog(this, getString(StringResources.attention), getString(message),
    getString(StringResources.close), new View.OnClickListener() {
        public void onClick(View v) { dismissErrorDialog(RecordAudioActivity.this); }
      }, null, null);
  }

  /**
   * Set the progress text of the recording
   * @param activity The activity showing the dots
   * @param msg The text to set
   */
  public static void setDotsText(RecordAudioActivity activity, CharSequence msg) {
    activity.runOnUiThread(new SetDotsRunnable(activity, msg));
  }

  /**
   * Deletes the recorded file, generally in cases of error or the user cancels the recording
   */
  public final void deleteRecordedFile(){
    // Relies on filePath having been set in onCreate. A missing file is not an error.
    File file = new File(filePath);
    if (file.exists()) {
      if(!file.delete()){
        BridgeUtils.logError("Deleting recorded file:"+file.getAbsolutePath());
      }
    }
  }

  /**
   * Stops recording and shows the results in the audio player widget.
   */
  public void stopRecording(){
    // The UI is restored and the dots thread stopped before the recorder is touched. That way the
    // screen is usable again even when stop() throws.
    try {
      cancelButton.setEnabled(true);
      doneButton.setEnabled(true);
      stopIcon.setVisibility(View.INVISIBLE);
      startIcon.setVisibility(View.VISIBLE);
      if(dotsThread != null) {
        dotsThread.interrupt();
        dotsThread = null;
      }
      LinearLayout progressContainer = (LinearLayout)findViewById(com.pelvilio.base.ViewIds.record_audio_visualizer);
      if(null != progressContainer)
        progressContainer.setVisibility(View.GONE);
      // If no recording is running, recorder is null. The resulting exception, like a failing
      // stop(), lands in the catch below, and the error dialog is shown.
      recorder.stop();
      releaseRecorder();
      File file = new File(filePath);
      initAudioPlayer();
      audioPlayer.applyTheme();
      // Start audio player
      if (null != audioPlayer)
        audioPlayer.play(Uri.parse(file.getAbsolutePath()), false);
    }
    catch (Exception e) {
      BridgeUtils.logError("Save Audio Stop:" + e.getMessage());
      // A recorder whose stop() failed is still freed, so the next start does not leak it.
      releaseRecorder();
      showErrorDialog(StringResources.record_audio_error_stopping);
    }
  }

  /**
   * Frees the recorder, if any, and the microphone it holds
   */
  public final void releaseRecorder() {
    if (recorder != null) {
      recorder.release();
      recorder = null;
    }
  }

  /**
   * A screen closed while recording stops the dots and frees the microphone
   */
  @Override
  public void onDestroy() {
    if (dotsThread != null) {
      dotsThread.interrupt();
      dotsThread = null;
    }
    releaseRecorder();
    super.onDestroy();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tablets get the login theme and a fixed landscape orientation on every API level except 26
    // (O).
    if(ScreenHelper.isTablet() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setTheme(StyleRes.themeLogin);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

    fileName = this.getIntent().getStringExtra("name");
    scriptName = this.getIntent().getStringExtra("script");

    this.maxDurationMs = this.getIntent().getIntExtra("maxsecs", defaultMaxSecs);
    // The extra is given in seconds and MediaRecorder takes milliseconds, so 5 becomes 5000.
    // Values above 2147483 overflow int.
    this.maxDurationMs = this.maxDurationMs * 1000;

    this.callback = this.getIntent().getStringExtra("callback");
    this.callbackId = this.getIntent().getStringExtra("id");
    this.activityId = this.getIntent().getStringExtra("idActivity");
    setContentView(com.pelvilio.base.LayoutRes.record_audio_layout);
    //Desactivate escape outside and back cancel events
    setFinishOnTouchOutside(false);

    // Recordings live under dataPath + "localdata/r/w/<activityId>/<name>". For example, id "42"
    // and name "a.m4a" give ".../localdata/r/w/42/a.m4a". The mkdirs result is not checked.
    String fullDirPtah = ((BlinkApp)BlinkApp.appContext).dataPath + "localdata/r/w/" + this.activityId + "/";
    File locd = new File(fullDirPtah);
    locd.mkdirs();
    File f = new File(locd, fileName);
    filePath = f.getAbsolutePath();

    // Request code 1 must match the case handled in onRequestPermissionsResult.
    int permissionCheck = ContextCompat.checkSelfPermission((BlinkApp) BlinkApp.appContext, "android.permission.RECORD_AUDIO");
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(RecordAudioActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
    }

    startIcon = (ImageView)findViewById(com.pelvilio.base.ViewIds.start);
    startIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        start(view);
      }
    });

    stopIcon = (ImageView)findViewById(com.pelvilio.base.ViewIds.stop);
    stopIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        stop(view);
      }
    });

    doneButton = (Button)findViewById(com.pelvilio.base.ViewIds.done);
    doneButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        uploadAndFinish(RecordAudioActivity.this);
      }
    });

    cancelButton = (Button)findViewById(com.pelvilio.base.ViewIds.cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        cancelRecording(RecordAudioActivity.this);
      }
    });

    // Initial state: only the start icon is shown.
    stopIcon.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onInitViews() {
    // NOOP
  }

  @Override
  public View getContentView() {
    return null;
  }

  /**
   * Uploads the recorded file when online and finishes with an intent holding the javascript callback to be executed.
   * Shows an error dialog message if no audio was recorded or no file name is available.
   * @param c Activity to close and finish, in case of error the context of the error dialog
   */
  public static void uploadAndFinish(RecordAudioActivity c) {
    // An empty or missing file shows an error and keeps the activity open. Offline, or when the
    // upload fails or the reply lacks "OK", the local file name is returned instead of a server
    // name.
    String name = null;
    File file = new File(c.filePath);
    if (file.exists() && file.length() != 0) {
      name = file.getName();
      if(((BlinkApp)BlinkApp.appContext).isOnline()) {
        String url = UrlHelper.buildUrl(c.scriptName, true);
        ProgressDialogHelper pd = new ProgressDialogHelper(c);
        pd.start("", c.getResources().getString(StringResources.uploading), 0);
        String response = null;
        try {
          response = HttpTask.uploadFile(url, 200, file,pd);
          BridgeUtils.logVerbose("Record Audio uploaded, response:"+response);
          pd.cancel();
        }
        catch (Exception e) {
          BridgeUtils.logError("Error uploading recorded sound:"+e.getMessage());
          pd.cancel();
        }
        if (null != response && response.startsWith("OK")) {
          // Strips the "OK" prefix. "OKrec.m4a" becomes "rec.m4a".
          name = response.substring(2);
        }
      }
    }
    else{//Show an error if file not exists or no audio recorded
      c.showErrorDialog(StringResources.record_audio_error_no_audio_recorded);
      return;
    }
    if (name == null) {
      BridgeUtils.logError("Error saving recorded sound in response, with filename:" + name);
      c.showErrorDialog(StringResources.error_general_ajax);
    } else {
      // Escape the name so it stays inside the javascript string literal
      String javascript = c.callback + "(" + c.callbackId + ",\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
      c.releaseAudioPlayer();
      Intent intent = new Intent();
      // The caller receives a script such as onAudio(7,"rec.m4a"). callbackId is inserted
      // unquoted, so it must already be a valid JavaScript expression.
      intent.putExtra("jscallback", javascript);
      c.setResult(Activity.RESULT_OK, intent);
      c.finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String pcs[], int[] grantResults) {
    // Only request code 1 is handled. A denial, or a cancelled request with empty arrays, closes
    // the activity.
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          BridgeUtils.logInfo("Permission has been denied by user");
          this.finish();
        } else {
          BridgeUtils.logInfo("Permission has been granted by user");
        }
        return;
      }
    }
  }

  /**
   * Start recording audio
   * @param view Element that has been fired with this event
   */
  public void start(View view) {
    // Done and Cancel stay disabled while the file is being written. They are enabled again by
    // stopRecording or by the error path below.
    cancelButton.setEnabled(false);
    doneButton.setEnabled(false);
    boolean error = false;
    try {
      // Any previous take is stopped and deleted first, so the output file holds only the new
      // recording.
      releaseAudioPlayer();
      deleteRecordedFile();
      recorder = new MediaRecorder();
      // MediaRecorder requires this order: source, then format, then encoder, then output file,
      // all before prepare() and start().
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      recorder.setOnInfoListener(infoListener);
      recorder.setOnErrorListener(errorListener);
      recorder.setOutputFile(filePath);
      // When the limit is hit, infoListener receives MAX_DURATION_REACHED and stops the recording.
      recorder.setMaxDuration(maxDurationMs);
      recorder.prepare();
      recorder.start();
    } catch (IllegalStateException e) {
      error = true;
      BridgeUtils.logError("Save Audio Start 1:" + e.getMessage());
    } catch (IOException e) {
      error = true;
      BridgeUtils.logError("Save Audio Start 2:" + e.getMessage());
    } catch (Exception e) {
      error = true;
      BridgeUtils.logError("Save Audio Start 3:"+e.getMessage());
    }
    // Every failure path shows the same dialog and gives the buttons back.
    if(error) {
      releaseRecorder();
      showErrorDialog(StringResources.record_audio_error_recording);
      cancelButton.setEnabled(true);
      doneButton.setEnabled(true);
    }
    else {
      startIcon.setVisibility(View.INVISIBLE);
      stopIcon.setVisibility(View.VISIBLE);
      LinearLayout progressContainer = (LinearLayout)findViewById(com.pelvilio.base.ViewIds.record_audio_visualizer);
      if(null != progressContainer){
        progressContainer.setVisibility(View.VISIBLE);
        // Only one dots thread runs at a time. stopRecording nulls the field, so the next start
        // creates a new one.
        if( dotsThread == null) {
          dotsThread = new DotsThread(RecordAudioActivity.this);
          dotsThread.start();
        }
      }
    }
  }

  /**
   * Stop the recording of audio
   * @param view Element that has been fired with this event
   */
  public void stop(View view) {
    stopRecording();
  }
}
