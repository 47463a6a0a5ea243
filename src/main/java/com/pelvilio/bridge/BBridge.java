/*
 * Fills in the app-specific side of the Bridge interface. It names LoginActivity as the login
 * screen, creates and hands out a DefaultAlertManager, asks for resource downloads, and reports
 * PDF unzip handling as successful. The book, webview-message, resource-launch and help-button
 * hooks return false or do nothing. After a download, onEncryptPDFFromDownload moves the temporary
 * file into its final name.
 */
package com.pelvilio.bridge;

import android.os.Message;

import com.pelvilio.base.activity.BaseActivity;
import com.pelvilio.base.activity.LoginActivity2;
import com.pelvilio.base.bridge.AlertManager;
import com.pelvilio.base.bridge.Bridge;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.webview.BaseWebviewActivity;
import com.pelvilio.wallstreet.activity.LoginActivity;

import java.io.File;

public class BBridge implements Bridge {
    /**
     * Because the field is static, every BBridge instance shares one manager. It stays null until
     * onInitialize runs, and getAlertManager returns it as it is.
     */
    public static AlertManager alertManager;

    @Override
    public void onInitialize() {
        alertManager = new DefaultAlertManager();
    }

    @Override
    public boolean shouldDownloadResources() {
        return true;
    }

    public boolean activePreviousAndNextLibro() {
        return false;
    }

    @Override
    public Class<? extends LoginActivity2> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public boolean isLibro(String filePath) {
        return false;
    }

    @Override
    public void cargarLibro(BaseActivity activity, String divId, String libroId, int libroType, boolean libroBlog, String libroName, int progressBarThemeColor) { }

    @Override
    public AlertManager getAlertManager() {
        return alertManager;
    }

    @Override
    public boolean onWebview1HandleMessage(BaseWebviewActivity activity, Message msg) {
        return false;
    }

    @Override
    public boolean onWebview2HandleMessage(BaseWebviewActivity activity, Message msg) {
        return false;
    }

    @Override
    public boolean onRunResource(BaseActivity activity, String fileName, AppConfig.ResourceKind resourceKind, boolean launchDownload) {
        return false;
    }

    @Override
    public boolean onDecryptEncryptPDFFromUnzip(String courseId, String pdfPath, byte[] salt, byte[] key) {
        // Returns true for any input without reading the file at pdfPath.
        return true;
    }

    public void onEncryptPDFFromDownload(String destFile) {
        // Moves destFile + ".tmp" to destFile, so for example book.pdf.tmp becomes book.pdf. The
        // boolean from renameTo is not checked, so a failed rename leaves the .tmp file in place
        // and raises nothing.
        new File(destFile + ".tmp").renameTo(new File(destFile));
    }

    public void onDecryptEncryptPDFFromDownload(String pdfPath) {
    }

    @Override
    public boolean showHelpButton() {
        return false;
    }
}
