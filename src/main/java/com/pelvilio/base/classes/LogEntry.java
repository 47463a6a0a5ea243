package com.pelvilio.base.classes;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    public enum LogType {
        LOG_APP_OPEN_PDF,
        LOG_APP_OPEN_DIGITAL_BOOK,
        LOG_APP_UNZIP,
        LOG_APP_ENCRYPT_PDF,
        LOG_APP_SYNCHRONIZE,
        LOG_APP_ERROR_JAVASCRIPT,
        LOG_APP_ERROR_ONLINE_FILE_NOT_FOUND,
        LOG_APP_ERROR_LOGIN,
    }

    /**
     * Entries that were sent successfully. send() skips any entry equal to one of these. An entry
     * is added only after fetch returns, so a failed send can be retried. Nothing in this class
     * removes entries.
     */
    public static List<LogEntry> pendingLogs = Collections.synchronizedList(new ArrayList<LogEntry>());

    /** Contiene los prefijos de paths (relativos al host) cuyos 404 siempre se registran. */
    public static List<String> ignoredPathPrefixes = new ArrayList<>(Arrays.asList(
        "coursePlayer/", "domains/", "include/", "LMS/", "portal/", "themes/"
    ));

    /** Contiene los prefijos de paths (relativos al host) del área de subida de recursos. */
    public static List<String> useruploadPrefixes = new ArrayList<>(Arrays.asList(
        "useruploads/", "useruploads2/"
    ));

    /** Contiene las extensiones (sin el punto) que corresponden a ficheros que sirven principalmente para alojar webs. */
    public static List<String> webExtensions = new ArrayList<>(Arrays.asList(
        "js", "html", "json", "xml", "htm"
    ));


    public LogType type;
    public String message;
    public String errorCode = null;
    public JSONObject details = new JSONObject();
    public String status = null;
    public String email = null;

    //-------------------------------------------------------------------

    public LogEntry(LogType type, String message) {
        this.type = type;
        this.message = message;
        // Locale.US keeps the digits of the "fecha" timestamp in ASCII regardless of device
        // language.
        String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        try {
            details.put("fecha", fecha);
        } catch (JSONException exception) {
            BridgeUtils.logException(exception, "Error json", true);
        }
    }

    //-------------------------------------------------------------------

    public final void send() {
        // The duplicate check uses equals, which ignores details and email, so entries that differ
        // only in timestamp count as the same.
        // The workers of earlier sends add to the list, so it is read under its lock.
        synchronized (pendingLogs) {
            for (LogEntry pastLog : pendingLogs) {
                if (this.equals(pastLog))
                    return;
            }
        }

        final LogEntry current = this;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fields are read when the thread runs, not when send() is called, so changes made
                // right after send() can still reach the URL.
                String operation = type.name();
                String error_msg = message;
                String error = errorCode;
                String stat = status;
                JSONObject json_data = details;
                String mail = email;

                String url = UrlHelper.toAbsoluteUrl("/LMS/log.php?op={op}&MSG={msg}&error={error}&status={status}&json_data={json_data}&email={email}");
                url = UrlHelper.replaceParam(url, "op", operation);
                url = UrlHelper.replaceParam(url, "msg", error_msg);
                url = UrlHelper.replaceParam(url, "error", error);
                url = UrlHelper.replaceParam(url, "status", stat);
                url = UrlHelper.replaceParam(url, "json_data", json_data.toString());
                url = UrlHelper.replaceParam(url, "email", mail);

                try {
                    HttpTask.fetch(url, 5);
                    pendingLogs.add(current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * A null path is never treated as matching.
     */
    public static boolean isIgnoredPath(String path) {
        if (path == null)
            return false;
        for (String prefix : ignoredPathPrefixes) {
            if (path.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Three-way result. False means do not log (offline, or policy "none"). True means always log
     * (policy "all"). Null means the decision falls to the path checks.
     */
    public static Boolean getDownloadPolicy() {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        if (!app.isOnline())
            return false; // Estamos en sin conexión. Ignoramos el fallo.
        if (app.session == null)
            return null; // Sesión cerrada. Continuamos con el análisis.
        String policy = app.session.logMode;
        if (policy != null) {
            if (policy.equals("none"))
                return false; // No se debe generar log en ningún caso.
            else if (policy.equals("all"))
                return true; // Se debe generar en todo caso.
        }
        return null; // Continuamos con el análisis.
    }

    /**
     * Convierte el path URL o nativo del recurso solicitado a un path relativo al host.
     * @param path El URL o path nativo del recurso solicitado.
     * @return Un path relativo al host.
     */
    public static String toRelativePath(String path) {
        if (path.startsWith("http"))
            path = path.substring(8);
        int i = path.indexOf('/');
        if (i != -1)
             path = path.substring(i + 1);
        return path;
    }

    /**
     * Emite, si corresponde, un evento (LOG_APP_ERROR_ONLINE_FILE_NOT_FOUND) al servidor
     * notificándole que el archivo indicado respondió con código HTTP 404.
     * @param path La localización del archivo en formato URL o path nativo.
     */
    public static void logMissingFile(String path) {
        // The download policy wins. Otherwise a 404 is logged when the relative path starts with
        // an ignoredPathPrefixes entry, or when it lies under an upload prefix and its extension
        // exactly matches a web extension. For example, "JS" does not match "js".
        Boolean policy = getDownloadPolicy();
        Boolean shouldLog;
        if (policy != null)
            shouldLog = policy;
        else {
            String rel = toRelativePath(path);

            if (isIgnoredPath(rel))
                shouldLog = true;
            else {
                String ext = UrlHelper.getExtension(path);
                boolean isUpload = false;
                if (rel != null) {
                    for (String p : useruploadPrefixes) {
                        if (rel.startsWith(p)) {
                            isUpload = true;
                            break;
                        }
                    }
                }
                if (isUpload) {
                    boolean isWeb = false;
                    if (ext != null) {
                        for (String e : webExtensions) {
                            if (ext.equals(e)) {
                                isWeb = true;
                                break;
                            }
                        }
                    }
                    if (isWeb)
                        shouldLog = true;
                    else
                        shouldLog = false;
                } else
                    shouldLog = false;
            }
        }
        if (!shouldLog)
            return;

        LogEntry entry = new LogEntry(LogType.LOG_APP_ERROR_ONLINE_FILE_NOT_FOUND, path);
        entry.errorCode = "404";
        entry.send();
    }

    //-------------------------------------------------------------------

    public static void logLoginError(String mail, String error) {
        // Login errors are logged only with a non-empty email.
        if(mail != null && !mail.isEmpty()) {
            LogEntry entry = new LogEntry(LogType.LOG_APP_ERROR_LOGIN, "error login");
            entry.errorCode = error;
            entry.email = mail;
            entry.send();
        }
    }

    //-------------------------------------------------------------------

    public final boolean sameOrBothNull(String string1, String string2) {
        // True when both values are null or both are equal.
        if (string1 != null)
            return string1.equals(string2);
        else if (string2 != null)
            return string2.equals(string1);
        return true;
    }

    @Override
    public boolean equals(Object other) {
        LogEntry otherEntry = (LogEntry) other;
        if (type != otherEntry.type)
            return false;
        // JavaScript errors are compared by message alone. Other types are compared by message,
        // errorCode and status, never by details or email.
        if (type == LogType.LOG_APP_ERROR_JAVASCRIPT)
            return sameOrBothNull(message, otherEntry.message);
        else
            return sameOrBothNull(message, otherEntry.message)
                && sameOrBothNull(errorCode, otherEntry.errorCode)
                && sameOrBothNull(status, otherEntry.status);
    }
}
