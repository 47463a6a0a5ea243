/*
 * Login screen flow. onCreate can build a session from a token extra, binds views and listeners,
 * and requests permissions. It then either moves base files in the background or restores the
 * form, which logs in at once when a stored session still has a token. doLogin resets the shared
 * error fields and, when online, runs LoginTask on a worker thread. That task writes errorResId,
 * errorMessage, errorDetail and app.session, then reaches onLoginResult on the UI thread, either
 * directly or after the terms panel. onLoginResult shows an error dialog, opens the web view, or
 * starts a content download whose outcome DownloadHandler handles.
 */
package com.pelvilio.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.classes.LogEntry;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.base.exceptions.MessageException;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.LocaleHelper;
import com.pelvilio.base.helpers.ScreenHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.structs.ActivityParams;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity2 extends Activity {

    public BlinkApp app;
    /**
     * Holds the latest progress or alert dialog. showDialog and showProgressDialog overwrite it,
     * so dismissDialog can only close the last one opened.
     */
    public Dialog dialog = null;
    /**
     * Self reference set in onCreate and cleared in onDestroy. Code that runs later checks it for
     * null to tell whether the screen is still alive, and showProgressDialog does nothing while it
     * is null.
     */
    public LoginActivity2 activity;

    /**
     * Error state shared with LoginTask, and a nonzero errorResId marks a failed login. When
     * onLoginResult logs the error, errorDetail (usually an exception message) wins over
     * errorMessage (a server message), which wins over the resource text. doLogin and the
     * forgotten-password link reset all three before each attempt.
     */
    public int errorResId;
    public String errorDetail = null;
    public String errorMessage = "";

    /**
     * Created in bindViews as an ActivitySession and handed to the content download, so its
     * progress appears in this screen's progress views.
     */
    public ProgressNotifier session;

    public ProgressBar progressBar;
    public LinearLayout progressContainer;
    public TextView progressTitle;
    public TextView progressMessage;

    @Override
    public void attachBaseContext(final Context base) {
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }


    /**
     * A dialog is dismissed and forgotten only while it is showing. A reference to a dialog that
     * is not showing is kept.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * The two branches exclude each other. With a stored session that still has a token, the
     * fields are locked and doLogin(null, null) logs in again; the null arguments skip the
     * empty-field check. With a token-less session, the email field is enabled again and filled
     * with the username that LoginTask saved when it cleared the token.
     */
    public void restoreLoginForm() {
        if (app.session != null && !app.session.hasNoToken()) {
            findViewById(ViewIds.form_email).setEnabled(false);
            findViewById(ViewIds.form_password).setEnabled(false);
            doLogin(null, null);
        }

        // Recuperamos el username asociado a la sesion y hacemos override del "Nombre de Usuario"
        if (app.session != null && app.session.hasNoToken()) {
            findViewById(ViewIds.form_email).setEnabled(true);
            String username = ((String) app.session.extras.get("username"));
            if (username != null) {
                TextView login = (TextView) findViewById(ViewIds.form_email);
                login.setText(username);
            }
        }

    }

    /**
     * The deep-link path is the launching intent's data URI, or an empty string when there is
     * none. finish then removes the login screen, so it is not left behind the web view.
     */
    public final void openWebview() {
        Intent myIntent = new Intent(LoginActivity2.this, Webview1Activity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("deepLinkPath", ((getIntent().getData() != null) ? String.valueOf(getIntent().getData()) : ""));
        startActivity(myIntent);
        (LoginActivity2.this).finish();
    }

    public void bindListeners() {
        // The server address field appears only in the local environment when no stored session
        // supplies a local URL. doLogin reads the field under the same condition.
        if (RuntimeConfig.defaultEnvironment == AppConfig.Environment.LOCAL && (app.session == null || app.session.urlLocal == null)) {
            findViewById(ViewIds.form_url).setVisibility(View.VISIBLE);
        }

        // The forgotten-password link is optional in the layout, hence the null check.
        if (findViewById(ViewIds.text_forgotten_password) != null) {
            findViewById(ViewIds.text_forgotten_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorResId = 0;
                    errorMessage = "";
                    errorDetail = null;

                    if (app.isOnline()) {
                        // The placeholder in the path is filled with a fixed value and the path
                        // made absolute before opening. When offline, a connection-required dialog
                        // is shown instead.
                        String URL = "/LMS/login2.php?forgotpwd=1&bd={dominioapp}";
                        URL = UrlHelper.replaceParam(URL, "dominioapp", "wallstreet");
                        UrlHelper.openUrl(activity, UrlHelper.toAbsoluteUrl(URL), null);
                    } else {
                        errorResId = StringResources.require_connection;
                        showErrorDialog(errorResId, errorMessage);
                    }
                }
            });
        }

        findViewById(ViewIds.disclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = UrlHelper.buildUrl("/portal/avisolegal.php", false);
                // The legal notice opens in whatever app handles ACTION_VIEW for that URL, not
                // inside this screen.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(i);
            }
        });
    }

    public void bindViews() {
        progressContainer = (LinearLayout) findViewById(ViewIds.ProgressBarContainer);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressTitle = (TextView) findViewById(ViewIds.progressBarTitle);
        progressMessage = (TextView) findViewById(ViewIds.progressBarMsg);

        // The session's runnables read the progress fields assigned above at the moment they run.
        session = new ActivitySession(this, 0, true);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space in the layout. Each
     * view is optional and checked for null.
     */
    public void hideLoginForm() {
        if (findViewById(ViewIds.loginForm) != null) {
            findViewById(ViewIds.loginForm).setVisibility(View.INVISIBLE);
        }
        if (findViewById(ViewIds.tosAgreement) != null) {
            findViewById(ViewIds.tosAgreement).setVisibility(View.INVISIBLE);
        }
        if (findViewById(ViewIds.text_forgotten_password) != null) {
            findViewById(ViewIds.text_forgotten_password).setVisibility(View.INVISIBLE);
        }
    }

    public void showProgressDialog() {
        if (activity == null)
            return;

        // The indeterminate spinner is kept in dialog, so onLoginResult or TermsRunnable can close
        // it through dismissDialog.
        dialog = ProgressDialog.show(activity, "", getString(StringResources.downloader_progress_label_0), true);
    }

    /**
     * Back does not close the screen; the app's logout confirmation handles it instead.
     */
    @Override
    public void onBackPressed() {
        ((BlinkApp) BlinkApp.appContext).confirmLogout(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.app = (BlinkApp) getApplication();

        BridgeUtils.logInfo("Memoria máxima: " + Runtime.getRuntime().maxMemory());

        // Clears every cookie, so web content loaded after this login does not see cookies from
        // earlier sessions.
        CookieManager.getInstance().removeAllCookie();

        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Login directo con el token de usuario recibido en el intent
        String userTokenExtra = this.getIntent().getStringExtra("userToken");
        if (userTokenExtra != null && !userTokenExtra.isEmpty()) {
            if (app.session != null)
                BridgeUtils.clearSession();

            app.session = new ActivityParams(
                    this.getIntent().getIntExtra("userId", -2), userTokenExtra, 3,
                    0L, 0L, "", AppConfig.CourseScope.LMS, 0L, 0L, 0,
                    BlinkApp.GenerarKey(), false, 0L, 0L, 0,
                    "", 0, LocaleHelper.stripCountry(LocaleHelper.getLocaleCode()), true, false,
                    0, null, null, null, app.storageRoot);
            // Enables selective download, as LoginTask does when it stores a first session.
            app.session.extras.put(DownloadManager.selectiveDownloadActiveKey, "true");
        }

        this.setContentView(LayoutRes.login_layout);

        // Empty hook that runs after the layout is set and before the views are bound. Subclasses
        // can override it.
        onViewsBound();

        bindViews();
        bindListeners();

        // On tablets the screen is locked to portrait, following the sensor.
        if (ScreenHelper.isTablet()) {
            //FORZAR A VERTICAL
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // The permission request is asynchronous, and startup continues without waiting for the
        // answer.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 999);

        //COMPROBAR MOVIMIENTO DE BASEFILES
        if (app.session != null && app.session.storageRoot != null && !app.session.storageRoot.equals(app.storageRoot)) {
            new MoveBaseFilesTask().execute();
        } else {
            restoreLoginForm();
        }

        // A startup error recorded by the app is logged with a case-specific message. The dialog,
        // however, always shows the generic unknown-error text, with an exit button handled by
        // DeleteOnErrorClickListener.
        if (app.errorCode != AppConfig.ErrorCode.NO_ERROR) {
            String errorMsg;

            switch (app.errorCode) {
                case UNKNOWN:
                    errorMsg = getString(StringResources.error_unknown);
                    break;
                case CREATING_NOMEDIA:
                    errorMsg = getString(StringResources.error_unknown);
                    break;
                case LOCAL_WEBSERVER_INIT:
                    errorMsg = "error on init local server";
                    break;
                default:
                    errorMsg = "";
                    break;
            }

            BridgeUtils.logException(new Exception(errorMsg), "Error al iniciar aplicación: ", true);
            BlinkApp.showAlertDialog(activity, getString(StringResources.attention), getString(StringResources.error_unknown), getString(StringResources.exit), new DeleteOnErrorClickListener(this), null, null);
        }
    }

    @Override
    public void onDestroy() {
        // Any open dialog is closed while the window still exists. Clearing activity afterwards
        // tells MoveBaseFilesTask and showProgressDialog that the screen is gone.
        dismissDialog();
        super.onDestroy();
        this.activity = null;
    }

    /**
     * Override point; the base class does nothing here.
     */
    public void onViewsBound() {
    }

    /**
     * Runs on the UI thread, after LoginTask, after the offline checks in doLogin, or after the
     * terms are accepted.
     */
    public final void onLoginResult(final String username) {
        dismissDialog();

        // A nonzero errorResId means the login failed. Example: a timeout leaves errorResId as
        // error_conexion, errorDetail as the exception text and errorMessage empty. The log then
        // records the exception text, while the dialog, given the empty errorMessage, shows the
        // error_conexion resource text.
        if (errorResId > 0) {
            String errorMsg;
            if (errorDetail != null)
                errorMsg = errorDetail;
            else if (!errorMessage.isEmpty())
                errorMsg = errorMessage;
            else
                errorMsg = getString(errorResId);

            LogEntry.logLoginError(username, errorMsg);

            showErrorDialog(errorResId, errorMessage);

            if (findViewById(ViewIds.form_email) != null) {
                findViewById(ViewIds.form_email).setEnabled(true);

                // A session whose token LoginTask cleared gets its saved username put back into
                // the email field.
                if (app.session != null && app.session.hasNoToken()) {
                    findViewById(ViewIds.form_email).setEnabled(true);
                    String username2 = ((String) app.session.extras.get("username"));
                    BridgeUtils.logVerbose("User Blocked login2:" + username2);
                    if (username2 != null) {
                        TextView login = (TextView) findViewById(ViewIds.form_email);
                        login.setText(username2);
                    }
                }
            }

            if (findViewById(ViewIds.form_password) != null) {
                findViewById(ViewIds.form_password).setEnabled(true);
            }
        } else {
            BridgeUtils.logDebug("SCOPE when login:" + app.session.courseScope.name());

            // Any course scope other than LMS counts as fully offline and goes straight to the web
            // view.
            boolean fullOfflineBySettings = app.session.courseScope != AppConfig.CourseScope.LMS;

            if (fullOfflineBySettings) { //OFFLINE
                openWebview();
            } else { //ONLINE COMO SIEMPRE
                // Online LMS path: orientation is locked and the form hidden first. In mode 3,
                // ContentUpdater downloads the content, reporting progress to session and the
                // outcome to DownloadHandler. Any other mode opens the web view directly.
                ScreenHelper.lockOrientation(this);
                hideLoginForm();
                if (app.session.courseScope == AppConfig.CourseScope.LMS && app.session.mode == 3) {
                    ContentUpdater.getInstance().startDownload(AppConfig.CourseScope.LMS, false, new DownloadHandler(activity), session, activity);
                } else {
                    openWebview();
                }
            }
        }
    }

    /**
     * Called from LoginTask's worker thread, so the JSON fetch runs off the UI thread and only the
     * view work is posted. Paragraphs are joined with blank lines and tabs removed; ["A","B"]
     * gives "A\n\nB\n\n". Any failure skips the terms and finishes the login with the same
     * username.
     */
    public void showTermsOfUse(final String result, final ActivityParams params) {
        try {
            String url = UrlHelper.toAbsoluteUrl("/portal/termsofuse.php?type=json");
            JSONObject json = AppHelper.getJson(url);
            final String title = json.getString("title");
            JSONArray paragraphs = json.getJSONArray("paragraphs");
            String textFormated = "";
            for (int i = 0; i < paragraphs.length(); i++)
                textFormated += paragraphs.getString(i) + "\n\n";
            final String tos = textFormated.replaceAll("\t", "");

            runOnUiThread(new TermsRunnable(this, tos, title, result));

        } catch (Exception ex) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            onLoginResult(result);
                        }
                    });
        }
    }

    /**
     * Online, the dialog gets the attention title and a close button. Offline, it gets the
     * internet-required title and the retry label, though that button still just closes the
     * dialog. errorDetail must not be null: when it is empty, the resource text is shown instead.
     */
    public final void showErrorDialog(final int errorRes, final String errorDetail) {
        boolean online = app.isOnline();
        int titleRes = online ?
                StringResources.attention :
                StringResources.err_int_req_t;
        int buttonRes = online ?
                StringResources.close :
                StringResources.login_retry;

        // For the free-space error, the fallback text gets the zip size from the
        // freeSpacePreference preferences appended, or nothing when no size is stored.
        if (errorRes == StringResources.error_free_space) {
            SharedPreferences pref = this.getSharedPreferences("freeSpacePreference", Context.MODE_PRIVATE);
            String zipSize = pref.getString("zipSize", "");
            String errorDetailTemp = getResources().getText(StringResources.error_free_space) + zipSize;
            BridgeUtils.logDebug("SIZE: " + errorDetailTemp);
            showDialog(getString(titleRes),
                    errorDetail.isEmpty() ?
                            errorDetailTemp :
                            errorDetail,
                    getString(buttonRes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                        }
                    },
                    null,
                    null);
        } else {
            showDialog(getString(titleRes),
                    errorDetail.isEmpty() ?
                            getString(errorRes) :
                            errorDetail,
                    getString(buttonRes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                        }
                    },
                    null,
                    null);
        }
    }

    public void showLoginForm() {
        if (findViewById(ViewIds.loginForm) != null) {
            findViewById(ViewIds.loginForm).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The login form is made visible again behind every alert. The alert is kept in dialog, so
     * dismissDialog can close it.
     */
    public void showDialog(String title, String text, String positiveLabel, View.OnClickListener okListener, String negativeLabel, View.OnClickListener cancelListener) {
        if (findViewById(ViewIds.loginForm) != null)
            findViewById(ViewIds.loginForm).setVisibility(View.VISIBLE);

        dialog = BlinkApp.showAlertDialog(activity, title, text, positiveLabel, okListener, negativeLabel, cancelListener);
    }

    public void doLogin(final String username, final String password) {
        // Salvar baseUrl de servidor de LMS introducida en el formulario
        if (RuntimeConfig.defaultEnvironment == AppConfig.Environment.LOCAL && (app.session == null || app.session.urlLocal == null)) {
            String url = ((EditText) findViewById(ViewIds.form_url)).getText().toString();
            app.overrideBaseUrl = url;

            // Forzar homologacion de URL de curso como la valor asignado en el formulario
            if (app.session != null)
                app.session.urlLocal = url;
        }

        errorResId = 0;
        errorMessage = "";
        errorDetail = null;

        // Empty fields are checked only when both credentials are non-null. doLogin(null, null)
        // from restoreLoginForm skips the check and relies on the stored session.
        if (username != null && password != null && (username.isEmpty() || password.isEmpty())) {
            showErrorDialog(StringResources.login_empty_fields, getResources().getString(StringResources.login_empty_fields));
        } else if (app.isOnline()) {

            // The spinner shows while LoginTask runs on a named worker thread, which ends by
            // calling onLoginResult on the UI thread.
            showProgressDialog();
            new Thread(new LoginTask(this, username, password), "MainActivityDoLogin").start();

        } else {
            // Offline, the first matching reason sets errorResId. The reasons are: no session, an
            // expired offline period (modeExpiration in epoch milliseconds, 0 meaning none), no
            // stored items, or a token-less session. If none applies, errorResId stays 0 and
            // onLoginResult goes ahead with the stored session.
            if (app.session == null) {
                errorResId = StringResources.err_int_req_d;
            } else if (app.session.modeExpiration != 0 && app.session.modeExpiration < System.currentTimeMillis()) {
                errorResId = StringResources.too_much_time_offline_det;
            } else if (app.session.items.isEmpty()) {
                errorResId = StringResources.require_connection;
            } else if (app.session.hasNoToken()) {
                BridgeUtils.logDebug("Blocked user");
                errorResId = StringResources.require_connection;
            }
            onLoginResult(username);
        }
    }

    /**
     * Moves base files with installUpdate on a background thread behind a progress dialog. A
     * MessageException becomes the free-space message with its text inserted, and any other
     * exception becomes the generic move error. An empty moveError means success.
     */
    public class MoveBaseFilesTask extends AsyncTask<Void, Void, Void> {

        public Dialog progressDialog;
        public String moveError = "";

        @Override
        protected Void doInBackground(Void... voids) {
            BlinkApp blinkApp = LoginActivity2.this.app;
            String result = moveError;
            try {
                blinkApp.installUpdate();
            } catch (MessageException e) {
                result = String.format(blinkApp.getResources().getString(StringResources.error_free_space_move_basefiles), e.getMessage());
            } catch (Exception e) {
                result = blinkApp.getResources().getString(StringResources.error_move_basefiles);
            }
            moveError = result;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The session's storage root is updated and saved even when the move failed or the
            // screen is gone. After that, the check in onCreate no longer sees a different root.
            if (app.session != null) {
                app.session.storageRoot = app.storageRoot;
                BridgeUtils.saveSession();
            }
            // A destroyed screen took its dialogs with it, and has no form to give back.
            if (activity == null) {
                return;
            }
            progressDialog.dismiss();
            // On failure the error alert replaces progressDialog, and its DismissClickListener
            // receives this task. The form is restored in either case.
            if (!moveError.isEmpty()) {
                progressDialog = BlinkApp.showAlertDialog(activity, getString(StringResources.attention), moveError,
                        getString(StringResources.accept), new DismissClickListener(this), null, null);
            }
            restoreLoginForm();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists by the time
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activity, "",
                    getResources().getString(StringResources.move_basefiles_dialog), true);
        }
    }

    /**
     * The class is static and holds only a weak reference, so a pending download message does not
     * keep a finished screen alive. Messages that arrive after the activity is collected are
     * dropped.
     */
    public static class DownloadHandler extends Handler {

        public final WeakReference<LoginActivity2> activityRef;

        public DownloadHandler(LoginActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == AppConfig.UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()) {
                // The status arrives as an ordinal in the "status" int of the message data and is
                // mapped back through SyncStatus.values().
                AppConfig.SyncStatus status = AppConfig.SyncStatus.values()[msg.getData().getInt("status")];
                // Any non-error status opens the web view. Errors map to specific messages and
                // otherwise default to the generic download error. ABORTED just shows the form
                // again, without a dialog.
                if (!ContentUpdater.isErrorStatus(status)) {
                    activity.openWebview();
                } else {
                    BridgeUtils.logError("Error en la descarga de contenido offline: " + status.name());
                    int errorRes = StringResources.error_download_content;
                    if (status == AppConfig.SyncStatus.ERROR_CONNECTION) {
                        errorRes = StringResources.no_content_det;
                    } else if (status == AppConfig.SyncStatus.NO_CONNECTION) {
                        errorRes = StringResources.require_connection;
                    } else if (status == AppConfig.SyncStatus.ABORTED) {
                        activity.showLoginForm();
                        return;
                    } else if (status == AppConfig.SyncStatus.NO_SPACE) {
                        errorRes = StringResources.error_free_space;
                    }
                    activity.showErrorDialog(errorRes, "");
                }
            } else if (msg.what == AppConfig.UpdateEvent.USER_BLOCKED.ordinal()) {
                activity.showLoginForm();
                AppHelper.onUserBlocked(msg, activity);
            }
        }
    }
}
