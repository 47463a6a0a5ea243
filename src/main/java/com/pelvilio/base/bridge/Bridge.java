/*
 * Declares the hooks a concrete implementation plugs into the base app: startup, running
 * resources, the isLibro/cargarLibro pair, message handling for two webview activities, the login
 * activity class and PDF handling after unzip. BridgeUtils.createBridge builds the implementation
 * by reflection from a fixed class name, so that class must implement this interface and have a
 * public no-argument constructor.
 */
package com.pelvilio.base.bridge;

import android.os.Message;

import com.pelvilio.base.activity.BaseActivity;
import com.pelvilio.base.activity.LoginActivity2;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.webview.BaseWebviewActivity;

public interface Bridge {

    void onInitialize();

    boolean onRunResource(BaseActivity activity, String strAction, AppConfig.ResourceKind kind, boolean force);

    AlertManager getAlertManager();

    boolean shouldDownloadResources();

    boolean isLibro(String sectionId);

    void cargarLibro(BaseActivity activity, String resourceId, String resourceType, final int pageIndex, boolean isPreview, String urlAdditionalParams, int version);

    boolean onWebview1HandleMessage(BaseWebviewActivity activityWebview, Message message);

    boolean onWebview2HandleMessage(BaseWebviewActivity webActivityView2, Message message);

    boolean showHelpButton();
    Class<? extends LoginActivity2> getLoginActivityClass();
    boolean onDecryptEncryptPDFFromUnzip(String fileName, String destinationDir,  byte[] decryptKey, byte[] data);
}
