/*
 * Performs the login request on a worker thread and reports the outcome only through the
 * activity's shared fields: errorResId, errorMessage, errorDetail and app.session. The response is
 * parsed into session params. The result then depends on whether parsing worked, the mode, and
 * whether a stored session exists for the same user. Exceptions become connection or unknown
 * errors. After saving the session, a stored session that still has a token can override the
 * error, and the run ends in the terms panel or by posting onLoginResult to the UI thread.
 */
package com.pelvilio.base.activity;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.exceptions.CodedException;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.LocaleHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.structs.ActivityParams;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask implements Runnable {

    public final LoginActivity2 loginActivity;
    public final String username;
    public final String password;

    public LoginTask(LoginActivity2 loginActivity, String username, String password) {
        this.loginActivity = loginActivity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        ActivityParams params = null;
        boolean tosAgreement = false;
        boolean forbidden = false;
        try {
            HashMap<String, String> form = new HashMap<>();
            form.put("contrasena", password);
            // The password form is sent only when a password exists. The token relogin from
            // restoreLoginForm passes null credentials and sends no form.
            String response = HttpTask.getString(UrlHelper.buildLoginUrl(username, password), 45, password != null ? form : null);
            params = AppHelper.parseSession(response);

            // El servidor indica si el usuario debe aceptar las condiciones de uso
            try {
                // A missing or unreadable tosAgreement field means there is no terms step.
                tosAgreement = new JSONObject(response).getInt("tosAgreement") == 1;
            } catch (Exception e) {
                tosAgreement = false;
            }

            // Unparsed response. A server ERROR with a msg is kept in errorMessage, and a stored
            // session that still has a token loses it, with the username saved for
            // restoreLoginForm. errorResId becomes login_error_d when there is no stored session
            // and error_database when there is one.
            if (params == null) {
                // Respuesta de error: se guarda el mensaje y se bloquea la sesion guardada
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("result").equals("ERROR") && json.has("msg")) {
                        loginActivity.errorMessage = json.getString("msg");
                        if (loginActivity.app.session != null && !loginActivity.app.session.hasNoToken()) {
                            BridgeUtils.logDebug("Blocking username y saving:" + username);
                            if (username != null) {
                                loginActivity.app.session.extras.put("username", username);
                            }
                            loginActivity.app.session.token = null;
                            BridgeUtils.saveSession();
                        }
                    }
                } catch (Exception e) {
                    // respuesta sin formato de error conocido
                }
                if (loginActivity.app.session == null) {
                    loginActivity.errorResId = StringResources.login_error_d;
                } else {
                    loginActivity.errorResId = StringResources.error_database;
                }
            } else if (params.mode != 1 && params.mode != 3) {
                loginActivity.errorResId = StringResources.error_unknown;
            } else if (loginActivity.app.session == null) {
                loginActivity.app.session = params;
                BridgeUtils.logDebug("Saving username:" + username);
                loginActivity.app.session.extras.put("username", username);
                loginActivity.app.session.extras.put(DownloadManager.selectiveDownloadActiveKey, "true");
                BridgeUtils.saveSession();
            } else if (loginActivity.app.session.userId == params.userId) {
                if (!loginActivity.app.updateSession(params)) {
                    loginActivity.errorResId = StringResources.error_database;
                }
            } else {
                loginActivity.errorResId = StringResources.invalid_user_det;
                loginActivity.errorMessage = loginActivity.getResources().getString(StringResources.invalid_user_det);
            }
        } catch (UnknownHostException e) {
            loginActivity.errorResId = StringResources.error_conexion;
            loginActivity.errorDetail = e.getMessage();
            BridgeUtils.logException(e, "Error UnknownHostException doLogin()", true);
        } catch (SSLPeerUnverifiedException e) {
            loginActivity.errorResId = StringResources.error_conexion;
            loginActivity.errorDetail = e.getMessage();
            BridgeUtils.logException(e, "Error SSLPeerUnverifiedException doLogin()", true);
        } catch (JSONException e) {
            loginActivity.errorDetail = e.getMessage();
            BridgeUtils.logException(e, "Error JSONException doLogin()", true);
        } catch (CodedException e) {
            loginActivity.errorDetail = e.getMessage();
            // A 403 is marked forbidden, so the override below keeps it as an error even with a
            // stored session.
            if (e.code == 403) {
                loginActivity.errorResId = StringResources.error_unknown;
                forbidden = true;
            } else {
                loginActivity.errorResId = StringResources.error_conexion;
                forbidden = false;
            }
            BridgeUtils.logException(e, "Error BlinkConnectionException " + e.code + " doLogin()", true);
        } catch (HttpHostConnectException e) {
            loginActivity.errorDetail = e.getMessage();
            loginActivity.errorResId = StringResources.error_conexion;
            BridgeUtils.logException(e, "Error HttpHostConnectException doLogin()", true);
        } catch (SocketTimeoutException e) {
            loginActivity.errorDetail = e.getMessage();
            loginActivity.errorResId = StringResources.error_conexion;
            BridgeUtils.logException(e, "Error SocketTimeoutException doLogin()", true);
        } catch (Exception e) {
            loginActivity.errorDetail = e.getMessage();
            loginActivity.errorResId = StringResources.error_unknown;
            BridgeUtils.logException(e, "Error doLogin():" + e.getMessage(), true);
        }

        // Any session, new or stored, is stamped with the current base URL and language and saved,
        // even after a failure.
        if (loginActivity.app.session != null) {
            loginActivity.app.session.urlLocal = loginActivity.app.getBaseUrl();
            LocaleHelper.setLocale(loginActivity.app.session.language);
            BridgeUtils.saveSession();
        }

        // Con una sesion guardada no bloqueada y sin mensaje del servidor se permite entrar
        if (loginActivity.app.session != null && !loginActivity.app.session.hasNoToken()
                && loginActivity.errorMessage.isEmpty() && !forbidden) {
            loginActivity.errorResId = 0;
        } else if (loginActivity.errorResId == 0 && params == null) {
            loginActivity.errorResId = StringResources.error_unknown;
        }

        // The terms step runs only on success. showTermsOfUse is called on this worker thread and
        // posts its own UI work.
        if (loginActivity.errorResId == 0 && tosAgreement) {
            loginActivity.showTermsOfUse(username, params);
        } else {
            loginActivity.runOnUiThread(new PostErrorRunnable(this));
        }
    }
}
