/*
 * Base activity for screens built around a web view. Subclasses supply the view through
 * getWebView, and this class feeds results back into the page it shows. Activity results from an
 * image picker, a script-returning screen and a QR scanner become an upload on a worker thread,
 * page callbacks or URL loads. UpdateHandler turns messages from the download process into
 * reloads, alerts, toasts and badge counts. A PowerSaveReceiver lives for the activity's lifetime,
 * and onResume records the current activity, so that the power-save warning is shown only on that
 * screen.
 */
package com.pelvilio.base.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.BaseActivity;
import com.pelvilio.base.activity.ProgressDialogHelper;
import com.pelvilio.base.bridge.AlertManager;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.bridge.AlertDismissListener;
import com.pelvilio.bridge.DefaultAlertManager;
import com.pelvilio.bridge.DialogDismissListener;
import com.pelvilio.wallstreet.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Every page callback below goes through getWebView, so subclasses must return the live view by
 * the time results or update messages arrive.
 */
public abstract class BaseWebviewActivity extends BaseActivity {

    public abstract WebView getWebView();

    public boolean active = true;

    public float scale;

    /**
     * Set by startLoadingAnimation and null until that runs.
     */
    public ImageView loadingImage;
    /**
     * Dismisses and forgets the parent's alert only while it is showing. A hidden or absent dialog
     * is left as it is, so calling this twice does nothing the second time.
     */
    public static void dismissDialog(BaseWebviewActivity parent) {
        if (parent.alertDialog != null && parent.alertDialog.isShowing()) {
            parent.alertDialog.dismiss();
            parent.alertDialog = null;
        }
    }

    /**
     * Shows a one-button alert whose text is the given string resource, and the close button goes
     * through dismissDialog. The new dialog replaces the alertDialog reference, so only the newest
     * dialog can be dismissed that way.
     */
    public void showMessageDialog(int message) {
        String title = getString(StringResources.attention);
        final String buttonTitle = getString(StringResources.close);
        String isoc = getString(message);

        alertDialog = BlinkApp.showAlertDialog(this, title, isoc, buttonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(BaseWebviewActivity.this);
            }
        }, null, null);
    }

    /**
     * Uses the application context, so the launcher badge is set without holding this activity.
     */
    public void setBadgeCount(int count) {
        ShortcutBadger.applyCount(BlinkApp.appContext, count);
    }

    @Override
    public View getContentView() {
        // Requires the layout to hold a RelativeLayout with the rootView id, or the cast fails.
        return (RelativeLayout) findViewById(ViewIds.rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BridgeUtils.logDebug("Activity RESULT:" + resultCode);
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {

                Application appContext = getApplication();
                // Reads the image request state from these preferences: the server script, the
                // page callback and the expected file URI, each an empty string when absent.
                SharedPreferences preferences = getApplication().getSharedPreferences("SaveImagePreferences", Context.MODE_PRIVATE);
                String script = preferences.getString("script", "");
                String callback = preferences.getString("callback", "");
                String imageUri = preferences.getString("imageUri", "");

                String url = UrlHelper.buildUrl(script, true);

                // Dropping the scheme turns the file URI into a plain path. If that file is
                // missing or empty, the picker's returned content URI is resolved to a path
                // instead.
                File ioFile = new File(imageUri.replace("file://",""));
                if (!ioFile.exists() || ioFile.length() == 0) {
                    Uri selectedImageUri = intent.getData();
                    if (selectedImageUri != null) {
                        String selectedImagePath = null;
                        Cursor cursor = null;
                        try {
                            String[] projection = {"_data"};
                            cursor = appContext.getApplicationContext().getContentResolver().query(selectedImageUri, projection, null, null, null);
                            // A provider without the file path column, or without a row, gives no path.
                            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex("_data");
                            if (columnIndex != -1 && cursor.moveToFirst()) {
                                selectedImagePath = cursor.getString(columnIndex);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // With no path, the upload stops before any dialog or thread starts, and
                        // the stored request is left in place.
                        if (selectedImagePath == null) {
                            showMessageDialog(StringResources.error_file_not_found);
                            return;
                        }
                        ioFile = new File(selectedImagePath);
                        if (!ioFile.exists() || ioFile.length() == 0) {
                            showMessageDialog(StringResources.error_general_ajax);
                            // commit writes synchronously, so the stale request is gone before the
                            // method returns.
                            preferences.edit().clear().commit();
                            return;
                        }
                    }

                }

                // The same helper is passed to HttpTask.uploadFile and is cancelled on the UI
                // thread whether the upload succeeds or throws.
                final ProgressDialogHelper pdh = new ProgressDialogHelper(this);
                pdh.start("", "", 0);
                // These final copies let the anonymous runnables capture the values.
                final String uploadUrl = url;
                final File uploadFile = ioFile;
                final String pageCallback = callback;
                // The upload runs on a worker thread; its outcome reaches the page on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String uploaded = "";
                        try {
                            // Blocks this worker until the server answers. The returned body is
                            // the text handed to the page callback.
                            uploaded = HttpTask.uploadFile(uploadUrl, 200, uploadFile, pdh);
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pdh.cancel();
                                    BridgeUtils.logError("Error uploading image:"+e.getMessage());
                                    showMessageDialog(StringResources.error_general_ajax);
                                }
                            });
                            return;
                        }
                        final String ret = uploaded;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pdh.cancel();
                                String callback = pageCallback;

                                BridgeUtils.logVerbose("Image uploaded, response:"+ret);

                                WebView wv = getWebView();

                                try {
                                    // The stored callback has the form name&key=value. For
                                    // cb&id=7, allCallback[0] is cb and firstCallback[1] is 7,
                                    // which gives cb(JSON.parse('<response>'),undefined,"7"). A
                                    // callback without = throws on the index, and the unformatted
                                    // string is run instead.
                                    String[] allCallback=callback.split("&");
                                    String[] firstCallback = callback.split("=");
                                    // the response is placed inside a single-quoted JavaScript string
                                    String escapedRet = ret == null ? null : ret.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                                    String callbackFormated = allCallback[0] + "(JSON.parse('" + escapedRet + "'),undefined,\"" + firstCallback[1] + "\")";
                                    callback = callbackFormated;
                                }catch(Exception e){
                                    BridgeUtils.logError("Error al formatear el callback: " + e.toString());
                                    BridgeUtils.logDebug("Callback formateada: " + callback);
                                }

                                HelperUtils.runJavascript(wv, callback);
                                // preferences is the captured local, cleared only after the page
                                // has been called back.
                                preferences.edit().clear().commit();
                            }
                        });
                    }
                }, "ImageUpload").start();

            }


        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The launched screen returns JavaScript in the jscallback extra, and it is run
                // as-is in this page.
                String result = intent.getStringExtra("jscallback");
                BridgeUtils.logDebug("jscallback:" + result);

                WebView wv = this.getWebView();
                HelperUtils.runJavascript(wv, result);

            }
        } else if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {

            String callback = intent.getStringExtra("url_from_qr");

            // The _qr query value picks the action: 1 opens the URL, 2 fetches a script from it
            // and runs it, and any other value is ignored.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(callback);
            String type = sanitizer.getValue("_qr");

            BridgeUtils.logDebug("url from qr:" + callback);
            // The scanned text is normalized and made absolute before either action uses it.
            String url = UrlHelper.normalizePath(callback,false);
            url = UrlHelper.toAbsoluteUrl(url);

            BridgeUtils.logDebug("type qr:" + type);
            if ("1".equals(type)) {
                UrlHelper.openUrl(this, url, null);
            } else if ("2".equals(type)) {


                String ajaxCallResult = "";

                try {
                    // This fetch runs synchronously inside onActivityResult. On failure the
                    // generic error is shown and no script runs.
                    ajaxCallResult = HttpTask.getString(url, 7);
                } catch (Exception e) {
                    BridgeUtils.logError("Error getting qr script:"+e.getMessage());
                    showMessageDialog(StringResources.error_general_ajax);
                    return;
                }

                BridgeUtils.logDebug("script loaded from qr:" + ajaxCallResult);

                WebView wv = this.getWebView();
                HelperUtils.runJavascript(wv, ajaxCallResult);

            }
        }

    }

    /** Registered in onCreate, unregistered in onDestroy. */
    public PowerSaveReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter delivers only power-save mode changes, and each one calls
        // showPowerSaveWarning(true) on this activity.
        receiver = new PowerSaveReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onContentUpdated() {
    }

    /**
     * Empty hook for subclasses. UpdateHandler calls it with true for sync statuses it does not
     * list.
     */
    public void onDownloadStateChanged(boolean downloading) {
    }

    /**
     * Handles update events whose what is an UpdateEvent ordinal. The activity is held weakly, so
     * a message that arrives after the activity has been collected is dropped.
     */
    public static class UpdateHandler extends Handler {

        public final WeakReference<BaseWebviewActivity> activityRef;
        public AlertManager alertManager;

        public UpdateHandler(BaseWebviewActivity activity) {
            activityRef = new WeakReference<BaseWebviewActivity>(activity);
            // This must be a DefaultAlertManager, because the no-connection and fallback branches
            // cast it.
            this.alertManager = BridgeUtils.createBridge().getAlertManager();
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseWebviewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // download status
            if (msg.what == AppConfig.UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()) {
                // status is a SyncStatus ordinal. A missing key reads as 0, the first constant,
                // and an out-of-range value throws.
                AppConfig.SyncStatus syncStatus = AppConfig.SyncStatus.values()[msg.getData().getInt("status")];
                if (syncStatus == AppConfig.SyncStatus.OK) {
                    // A finished download reloads the page before the alert. With the mock server
                    // flag set, the page reloads without the alert.
                    activity.getWebView().reload();


                    if (!RuntimeConfig.mockServer) {
                        activity.showAlert(activity, activity.getString(StringResources.attention), activity.getString(StringResources.downloaded_off_d), activity.getString(android.R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.alertDialog.dismiss();
                                    }
                                }, null, null);
                    }
                } else if (syncStatus == AppConfig.SyncStatus.NO_CONNECTION) {
                    DefaultAlertManager defaultAlertManager = (DefaultAlertManager) alertManager;
                    activity.showAlert(activity, activity.getString(R.string.no_content_tit), activity.getString(R.string.no_content_det), activity.getString(R.string.no_content_close), new DialogDismissListener(defaultAlertManager,activity), null, null);

                } else if (syncStatus == AppConfig.SyncStatus.NO_UPDATES) {
                    Toast.makeText(activity.getApplicationContext(), StringResources.no_updates, Toast.LENGTH_SHORT).show();
                } else if (syncStatus == AppConfig.SyncStatus.WORKING) {
                    Toast.makeText(activity.getApplicationContext(), StringResources.downloading_off_d, Toast.LENGTH_SHORT).show();
                } else if (syncStatus == AppConfig.SyncStatus.ABORTED) {
                    // ABORTED shows nothing.
                    return;
                } else if (syncStatus == AppConfig.SyncStatus.UPLOADED) {
                    Toast.makeText(activity, StringResources.downloader_synchronized, Toast.LENGTH_SHORT).show();
                } else if (syncStatus == AppConfig.SyncStatus.NO_SPACE) {
                    // The stored size string is appended as-is to the message and is empty when
                    // nothing was saved.
                    SharedPreferences preferences = activity.getSharedPreferences("freeSpacePreference", Context.MODE_PRIVATE);
                    String zipSize = preferences.getString("zipSize", "");
                    Toast.makeText(activity, activity.getResources().getText(StringResources.error_free_space) + zipSize, Toast.LENGTH_LONG).show();
                } else {

                    // Any other status shows the same no-content texts as NO_CONNECTION, but with
                    // an AlertDismissListener, and then calls onDownloadStateChanged(true).
                    DefaultAlertManager defaultAlertManager = (DefaultAlertManager) alertManager;
                    activity.showAlert(activity, activity.getString(R.string.no_content_tit), activity.getString(R.string.no_content_det), activity.getString(R.string.no_content_close), new AlertDismissListener(defaultAlertManager,activity), null, null);

                    activity.onDownloadStateChanged(true);
                }
            }
            // new messages
            else if (msg.what == AppConfig.UpdateEvent.NEW_MESSAGES.ordinal()) {
                // A missing key reads as 0.
                int newMsgs = msg.getData().getInt("newMessages");
                activity.setBadgeCount(newMsgs);
            }
            // user blocked
            else if (msg.what == AppConfig.UpdateEvent.USER_BLOCKED.ordinal()) {
                AppHelper.onUserBlocked(msg, activity);
            }
            // elements to check for updates
            else if(msg.what == AppConfig.UpdateEvent.SET_UPDATE_ELEMENTS.ordinal()){
                ArrayList<Bundle> elementsToUpdate = msg.getData().getParcelableArrayList("elementsToCheckUpdate");
                // A new Message is built because the one being handled is still in use by this
                // handler and cannot be sent again. The list is forwarded unchanged to the
                // DownloadManager instance.
                Message msgToSend = new Message();
                Bundle data = new Bundle();
                msgToSend.what = AppConfig.UpdateEvent.SET_UPDATE_ELEMENTS.ordinal();
                data.putParcelableArrayList("elementsToCheckUpdate",elementsToUpdate);
                msgToSend.setData(data);
                DownloadManager.getInstance().sendMessage(msgToSend);
            }
        }
    }

    public void startLoadingAnimation() {
        loadingImage = (ImageView) this.findViewById(ViewIds.loadingWebView);
        // The loading view's background must be an AnimationDrawable, or the cast throws.
        AnimationDrawable assetAnimation = (AnimationDrawable) loadingImage.getBackground();
        ViewTreeObserver vto = loadingImage.getViewTreeObserver();
        final AnimationDrawable finalAssetAnimation = assetAnimation;
        // The start is deferred to a layout pass because an AnimationDrawable started before its
        // view is attached may not animate. The listener is never removed, so it runs on every
        // later layout as well.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                finalAssetAnimation.start();
            }
        });
    }

    public void showPowerSaveWarning(boolean checkIfCurrentActivity) {

        PowerManager powerManager = (PowerManager)getSystemService(this.POWER_SERVICE);

        // isPowerSaveMode exists from API 21, so older devices never get the warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (powerManager != null && powerManager.isPowerSaveMode()) {

                // The receiver passes true. Every instance of this activity registers its own
                // receiver, and only the one recorded as current shows the dialog.
                if (checkIfCurrentActivity) {
                    BlinkApp appContext = (BlinkApp) (BlinkApp.appContext);
                    Activity currentActiv = appContext.currentActivity;
                    if (currentActiv != null && currentActiv == this) {
                        showMessageDialog(StringResources.save_mode_dialog);
                    }
                } else {
                    showMessageDialog(StringResources.save_mode_dialog);
                }
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        ((BlinkApp) BlinkApp.appContext).currentActivity = this;
    }



}
