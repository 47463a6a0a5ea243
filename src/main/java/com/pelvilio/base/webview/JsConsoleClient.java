/*
 * Routes WebView console output into the app's logs. Errors are logged and may also be sent as
 * LogEntry reports, and warnings are only logged. Other levels, and messages without a source, get
 * the default WebChromeClient handling.
 */
package com.pelvilio.base.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.LogEntry;

public class JsConsoleClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.sourceId() == null) {
            return super.onConsoleMessage(consoleMessage);
        }

        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
        if (level == ConsoleMessage.MessageLevel.ERROR) {
            BridgeUtils.logError("JS Error " + consoleMessage.message() + " " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());

            String message = consoleMessage.message();
            String filename = consoleMessage.sourceId();
            int lineno = consoleMessage.lineNumber();

            // Se envía el error según la política global o, si no hay, según la ruta del fichero.
            Boolean isAllow = LogEntry.getDownloadPolicy();
            // A non-null global policy from LogEntry.getDownloadPolicy decides alone. Only when it
            // is null does LogEntry.isIgnoredPath, applied to the file's relative path, decide.
            boolean allow = (isAllow != null) ? isAllow : LogEntry.isIgnoredPath(LogEntry.toRelativePath(filename));
            if (allow) {
                LogEntry entry = new LogEntry(LogEntry.LogType.LOG_APP_ERROR_JAVASCRIPT, message);
                entry.errorCode = filename + ":" + lineno;
                entry.send();
            }

            // Returning true marks the message as handled by this client, whether or not a report
            // was sent.
            return true;
        }
        else if (level == ConsoleMessage.MessageLevel.WARNING) {
            BridgeUtils.logWarning("JS Warning " + consoleMessage.message() + " " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
            return true;
        }
        else {

            return super.onConsoleMessage(consoleMessage);
        }
    }
}
