/*
 * Runs bridge requests on the handler's looper. Each message's what is mapped to a BridgeAction by
 * ordinal, and a short debounce drops repeated content openings. interceptMessage may then consume
 * the message, and each remaining action reads its Bundle and acts on the activity through toasts,
 * dialogs, players, intents with request codes or tab changes. The activity is held weakly, and
 * messages are dropped once it is gone. The branches cast this to ActivityMessageHandler, so
 * subclasses must be of that type. messenger sends back into this same handler.
 */
package com.pelvilio.base.webview;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.activity.BaseActivity;
import com.pelvilio.base.activity.RecordAudioActivity;
import com.pelvilio.base.activity.VideoActivity;
import com.pelvilio.base.barcodeReader.BarcodeScannerActivity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.AppConfig.BridgeAction;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.structs.NavItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Procesa los mensajes del bridge para la actividad.
 */
public abstract class BaseMessageHandler extends Handler {

    public BaseMessageHandler(BaseActivity activity) {
        // A weak reference lets queued messages exist without keeping a finished activity alive;
        // handleMessage checks it before anything else.
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void exit();

    public abstract void start2();

    /*
      Devuelve true si el mensaje ya fue procesado.
     */
    public abstract boolean interceptMessage(Message msg);

    public abstract void forceLms(String url, String section, boolean fast);

    /*
            Muestra un diálogo para notificar al usuario
            un error que necesita conocer.
     */
    public final void showErrorDialog(String message) {

        ActivityMessageHandler handler = (ActivityMessageHandler) this;

        String title = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.attention);
        String buttonTitle = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.exit);
        View.OnClickListener handlerButton = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a second click from dismissing twice, and setting the
                // field to null lets the next dialog start fresh.
                if (BaseMessageHandler.this.dialog != null && BaseMessageHandler.this.dialog.isShowing()) {
                    BaseMessageHandler.this.dialog.dismiss();
                    BaseMessageHandler.this.dialog = null;
                }
            }
        };

        if (handler.getActivity() != null) {
            // The returned dialog replaces any earlier one in the shared field.
            this.dialog = BlinkApp.showAlertDialog(((ActivityMessageHandler) this).getActivity(), title, message, buttonTitle, handlerButton, null, null);
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // La actividad ya no existe; no hay ningún mensaje que procesar para esta instancia.

        if (this.activityRef.get() == null) {
            return;
        }

        // msg.what must be a BridgeAction ordinal, as MessageSender.dispatch sends it; a value
        // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException here.
        AppConfig.BridgeAction action = BridgeAction.values()[msg.what];

        // Ignora aperturas repetidas en un intervalo corto.
        if (action == BridgeAction.SHOW_EXTERNAL_URL || action == BridgeAction.SHOW_LIBRO || action == BridgeAction.SHOW_AUDIO) {
            // Example: an opening passes at 10000 ms and sets lastShownAt. One at 11500 ms is 1500
            // ms later and is dropped without moving the timestamp. One at 11800 ms is 1800 ms
            // later and passes. The three actions share this single timestamp.
            if (System.currentTimeMillis() - this.lastShownAt < 1750) {
                return;
            }
            this.lastShownAt = System.currentTimeMillis();
        }

        // This runs after the debounce, so a message the subclass consumes still counts as the
        // latest opening.
        if (interceptMessage(msg)) {
            return;
        }

        Bundle data = msg.getData();

        if (action == BridgeAction.ALERT) {
            // The "msg" text is shown as a long toast on the activity.
            String string = data.getString("msg");
            Toast.makeText(((ActivityMessageHandler) this).getActivity(), string, Toast.LENGTH_LONG).show();
        }
        else if (action == BridgeAction.CHOOSE_PICTURE) {

            // Permission is checked against the application context. When CAMERA is not granted,
            // the request goes out with request code 1 and onChoosePicture is not called on this
            // pass.
            Context context = ((BlinkApp) BlinkApp.appContext);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(((ActivityMessageHandler) this).getActivity(), new String[]{
                        Manifest.permission.CAMERA
                }, 1);
            } else {
                onChoosePicture();
            }
        }
        else if (action == BridgeAction.DO_LOGIN) {

            String userToken = data.getString("userToken");
            // Bundle.getInt returns 0 when "userId" is absent, and getString returns null for a
            // missing "userToken".
            int userId = data.getInt("userId");

            doLogin(userToken, userId);
        }
        else if (action == BridgeAction.ERROR) {
            onError();
        }
        else if (action == BridgeAction.FORCE_LMS) {

            String url = data.getString("url");
            String section = data.getString("section");
            boolean fast = data.getBoolean("fast");

            forceLms(url, section, fast);
        }
        else if (action == BridgeAction.LOADED) {
            ((ActivityMessageHandler) this).getActivity().loadingImage.setVisibility(View.INVISIBLE);
        }
        else if (action == BridgeAction.SCALE_CHANGED) {
            // getFloat gives 0.0 when "scale" is absent, and that value is still stored on the
            // activity.
            float value = data.getFloat("scale");
            ((ActivityMessageHandler) this).getActivity().scale = value;
        }
        else if (action == BridgeAction.REQUIRE_CONNECTION) {
            Toast.makeText(((ActivityMessageHandler) this).getActivity(), ((ActivityMessageHandler) this).getActivity().getString(StringResources.help_no_connectivity_message), Toast.LENGTH_SHORT).show();
        }
        else if (action == BridgeAction.SHOW_AUDIO) {

            String url = data.getString("url");

            // Audio plays when the file is present locally or the app is online; otherwise only
            // the no-connectivity dialog is shown.
            if (UrlHelper.isFileAvailable(url) || ((BlinkApp) BlinkApp.appContext).isOnline()) {

                Uri uri;

                // The URL is rewritten by the first rule that matches. A local file becomes its
                // physical path, and a user upload gets its upload URL. Any other non-external URL
                // becomes a remote URL, while an external URL is kept as it is.
                if (UrlHelper.isFileAvailable(url)) {
                    url = UrlHelper.toPhysicalPath(url);
                }
                else if (UrlHelper.isUserUpload(url)) {
                    url = UrlHelper.toUserUploadUrl(url);
                }
                else if (!UrlHelper.isExternal(url)) {
                    url = UrlHelper.toRemoteUrl(url);
                }

                    BridgeUtils.logInfo("Cargar audio: " + url);

                    ((ActivityMessageHandler) this).getActivity().initAudioPlayer();

                    // initAudioPlayer can leave audioPlayer null, so play is called only when it
                    // is set.
                    if (((ActivityMessageHandler) this).getActivity().audioPlayer != null)
                    {
                        uri = Uri.parse(url);
                        ((BaseWebviewActivity) this.activityRef.get()).audioPlayer.play(uri, true);
                    }
            }
            else {
                showErrorDialog(((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.help_no_connectivity_message));
            }
        }
        else if (action == BridgeAction.SHOW_VIDEO) {
            String url = data.getString("url");

            if (UrlHelper.isFileAvailable(url) || ((BlinkApp) BlinkApp.appContext).isOnline()) {

                if (UrlHelper.isFileAvailable(url)) {
                    url = UrlHelper.toPhysicalPath(url);
                }
                else if (UrlHelper.isUserUpload(url)) {
                    url = UrlHelper.toUserUploadUrl(url);
                }
                else if (!UrlHelper.isExternal(url)) {
                    url = UrlHelper.toRemoteUrl(url);
                }

                // Uses the same availability check and URL rewriting as SHOW_AUDIO; the resolved
                // URL reaches VideoActivity as the "url" extra.
                Intent intent = new Intent(((ActivityMessageHandler) this).getActivity(), VideoActivity.class);
                intent.putExtra("url", url);
                ((ActivityMessageHandler) this).getActivity().startActivity(intent);
            }
            else {
                showErrorDialog(((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.help_no_connectivity_message));
            }
        }
        else if (action == BridgeAction.SHOW_IMAGE) {
            String url = data.getString("url");
            HashMap<String, Object> map = new HashMap<>();
            // Images always allow orientation change, passed to UrlHelper.openUrl in its option
            // map.
            map.put("allowOrientationChange", true);

            UrlHelper.openUrl(((ActivityMessageHandler) this).getActivity(), url, map);
        }
        else if (action == BridgeAction.SHOW_EXTERNAL_URL) {
            String url = data.getString("url");
            boolean allowOrientationChange = data.getBoolean("allowOrientationChange");
            String mode = data.getString("mode");

            HashMap<String, Object> map = new HashMap<>();
            map.put("allowOrientationChange", allowOrientationChange);

            BridgeUtils.logDebug("open activity:" + url);

            UrlHelper.openUrl(((ActivityMessageHandler) this).getActivity(), url, map);

            // Mode "replace" also resets the activity's views after the URL is opened; any other
            // mode, or none, only opens it.
            if (mode != null && mode.equals("replace")) {
                ((ActivityMessageHandler) this).getActivity().onInitViews();
            }
        }
        else if (action == BridgeAction.SHOW_LIBRO) {
            // SHOW_LIBRO no requiere acción en este manejador.
        }
        else if (action == BridgeAction.START) {
            // Delegates to the subclass's start2; in ActivityMessageHandler this shows the loading
            // image.
            start2();
        }
        else if (action == BridgeAction.ON_SHOW_INVALID_EXTENSION) {
            String URL = data.getString("url");
            UrlHelper.openUrl(((ActivityMessageHandler) this).getActivity(), URL, null);
        }
        else if (action == BridgeAction.SET_BUTTON) {
            String buttonId = data.getString("button");
            setButton(buttonId);
        }
        else if (action == BridgeAction.EXIT) {
            exit();
        }
        else if (action == BridgeAction.SHOW_WEBVIEW) {
            // Only state 1 shows the web view. Every other value, including 0 when the key is
            // absent, hides it.
            int state = data.getInt("state");
            ((ActivityMessageHandler) this).getActivity().getWebView().setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        else if (action == BridgeAction.OPEN_PDF) {
            int page = data.getInt("page");
            String theme = data.getString("mode");
            String url = data.getString("url");
            boolean from_related = data.getBoolean("from_related");
            String urlBack = data.getString("urlBack");
            int pageBack = data.getInt("pageBack");

            BridgeUtils.logDebug(" cargLibro bridge REST handler engine");

            // All six Bundle values go to cargarLibro unchanged; missing ints arrive as 0 and
            // missing booleans as false.
            BridgeUtils.createBridge().cargarLibro(
                    ((ActivityMessageHandler) this).getActivity(),
                    url,
                    theme,
                    page,
                    from_related,
                    urlBack,
                    pageBack);

        }
        else if (action == BridgeAction.SEARCH_WORD_IN_DICTIONARY) {
            String search = data.getString("search");
            BridgeUtils.logDebug("SEARCH dictionary:" + search);

            if (! ((BlinkApp) BlinkApp.appContext).isOnline()) {

                String title = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.help_no_connectivity_message);

                this.showErrorDialog(title);
            }
            else {
                String url = UrlHelper.toAbsoluteUrl("/coursePlayer/dictionary.php?q={search}");
                // The template's {search} placeholder is filled with the searched word.
                url = UrlHelper.replaceParam(url, "search", search);

                BridgeUtils.logDebug("URL Final:" + url);

                String content = null;
                JSONObject definitionJson = null;

                try {
                    // The search runs on a worker thread, off the looper, which gets the same
                    // message back with the reply or with the failure's text.
                    if (!data.containsKey("reply")) {
                        // Message.obtain(msg) copies the message together with its data, so the
                        // worker adds "reply" to that copy and sends it back to this handler.
                        final Message again = Message.obtain(msg);
                        final String searchUrl = url;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    again.getData().putString("reply", HttpTask.getString(searchUrl, 7));
                                } catch (Exception e) {
                                    // putString with a null value still creates the key, so on the
                                    // second pass containsKey("reply") is true and no new thread
                                    // starts.
                                    again.getData().putString("reply", null);
                                    again.getData().putString("error", String.valueOf(e.getMessage()));
                                }
                                // Handler.sendMessage may be called from any thread; the copy is
                                // queued and handled on this handler's looper.
                                sendMessage(again);
                            }
                        }, "DictionarySearch").start();
                        // This return ends the first pass; the branch finishes when the copied
                        // message comes back through handleMessage.
                        return;
                    }
                    if (data.containsKey("error")) {
                        // The worker's failure text is rethrown so it goes through the same catch
                        // as other errors, and its text picks the dialog.
                        throw new Exception(data.getString("error"));
                    }
                    content = data.getString("reply");
                }
                catch (Exception e) {
                    BridgeUtils.logError("Getting dictionary definition:" + e.getMessage());
                    String mensaje = String.valueOf(e.getMessage());

                    // The status is found by substring. Text containing "404" shows the
                    // word-not-found dialog and returns, and "403" shows the general error.
                    // Anything else shows the connection error, including text that String.valueOf
                    // turned into "null".
                    if (mensaje.contains("404")) {
                        String title = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.word_not_found);
                        BridgeUtils.logError("Define 404 not found");
                        showErrorDialog(title);

                        return;
                    } else if (mensaje.contains("403")) {
                        String title = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.error_general_ajax);
                        BridgeUtils.logError("Define 403");
                        showErrorDialog(title);
                    }
                    else {
                        BridgeUtils.logError("Error connecting dictionary");

                        String title = ((ActivityMessageHandler) this).getActivity().getResources().getString(StringResources.error_conexion);
                        showErrorDialog(title);
                    }
                }

                // After a 403 or connection error, content is still null, so nothing below runs.
                if (content != null) {
                    try {
                        // The reply must be a JSON object with a string "url". A parse failure or
                        // a missing key is logged, and nothing opens.
                        definitionJson = new JSONObject(content);
                    }
                    catch (JSONException e) {
                        BridgeUtils.logError("Getting dictionary definition creating json:" + e.getMessage());
                    }

                    if (definitionJson != null) {
                        String defUrl = null;

                        try {
                            defUrl = definitionJson.getString("url");
                        }
                        catch (Exception e) {
                            BridgeUtils.logError("Getting url from definitionJson");
                        }

                        if (defUrl != null) {
                            UrlHelper.openUrl(((ActivityMessageHandler) this).getActivity(), defUrl, null);
                        }
                    }
                }
            }
        }
        else if (action == BridgeAction.OPEN_URL_IN_EXTERNAL_WINDOW) {

            String URL = data.getString("url");
            BridgeUtils.logDebug("open in external window:" + URL);

            try {
                // Any exception from parsing or starting the view intent, such as when no app
                // handles it, is caught and only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                ((ActivityMessageHandler) this).getActivity().startActivity(intent);
            }
            catch (Exception e) {
                BridgeUtils.logError("Error opening in external window:" + URL);
            }
        }
        else if (action == BridgeAction.SAVE_AUDIO) {
            String name, script, callback, id, idActivity;
            int maxsecs;

            name = data.getString("name");
            script = data.getString("script");
            maxsecs = data.getInt("maxsecs");
            callback = data.getString("callback");
            id = data.getString("id");
            idActivity = data.getString("idActivity");

            // The six recorder values travel as extras, and the recorder starts with request code
            // 3, so its result returns to the activity under that code.
            Intent intent = new Intent(((ActivityMessageHandler) this).getActivity(), RecordAudioActivity.class);

            intent.putExtra("name", name);
            intent.putExtra("script", script);
            intent.putExtra("maxsecs", maxsecs);
            intent.putExtra("callback", callback);
            intent.putExtra("id", id);
            intent.putExtra("idActivity", idActivity);

            ((ActivityMessageHandler) this).getActivity().startActivityForResult(intent, 3);
        }
        else if (action == BridgeAction.CLOSE_WINDOW) {

            ((ActivityMessageHandler) this).getActivity().onInitViews();
        }
        else if (action == BridgeAction.FORCE_CHECK_UPDATES) {

            // getActivity already returns a BaseWebviewActivity, so this test is false only when
            // the activity is null.
            if (((ActivityMessageHandler) this).getActivity() instanceof BaseWebviewActivity) {
                ((ActivityMessageHandler) this).getActivity().onContentUpdated();
            }
        }
        else if (action == BridgeAction.SAVE_IMAGE) {

            String script = data.getString("script");
            String callback = data.getString("jscallback");

            SharedPreferences.Editor editor = ((ActivityMessageHandler) this).getActivity().getSharedPreferences("SaveImagePreferences", Context.MODE_PRIVATE).edit();

            // clear() drops values left by an earlier request before the new script and callback
            // are committed.
            editor.clear();
            editor.putString("script", script);
            editor.putString("callback", callback);
            editor.commit();

            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Determine Uri of camera image to  save.
            Uri outputFileUri;

            // Arma la ruta en la que Android va a almacenar la imagen.
            SharedPreferences pValues = ((ActivityMessageHandler) this).getActivity().getSharedPreferences("SaveImagePreferences", Context.MODE_PRIVATE);
            // The capture file is named BL_ plus the current time in yyyyMMdd_HHmmss, inside a
            // "tmp" folder under the public Pictures directory; the folder is created if absent.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tmp");
            if (!root.exists()) {
                root.mkdirs();
            }
            File sdImageMainDirectory = new File(root, "BL_" + timeStamp  + ".jpg");
            outputFileUri = Uri.fromFile(sdImageMainDirectory);

            // The output URI is committed after the earlier clear, so it is kept alongside the
            // script and callback.
            pValues.edit().putString("imageUri", outputFileUri.toString()).commit();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            Intent chooserIntent = new Intent();
            chooserIntent.setAction(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, photoPickerIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, ((ActivityMessageHandler) this).getActivity().getString(StringResources.choose_app));
            // The chooser offers the gallery pick as its main intent and camera capture as an
            // extra option; the result returns with request code 4.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

            ((ActivityMessageHandler) this).getActivity().startActivityForResult(chooserIntent, 4);

        }
        else if (action == AppConfig.BridgeAction.OFFLINE_PACKAGE_DOWNLOAD) {

            // "elem" is read into id and "elem_id" into type, and the offline hooks receive them
            // positionally in that order.
            int id = data.getInt("elem");
            int type = data.getInt("elem_id");
            int requiredDownloadType = data.getInt("downloadType");

            startOfflineDownload(id, type, requiredDownloadType);
        }
        else if (action == AppConfig.BridgeAction.OFFLINE_PACKAGE_DOWNLOAD_STOP) {

            int id = data.getInt("elem");
            int type = data.getInt("elem_id");

            stopOfflineDownload(id, type);
        }
        else if (action == AppConfig.BridgeAction.OFFLINE_PACKAGE_UNINSTALL) {

            int id = data.getInt("elem");
            int type = data.getInt("elem_id");

            uninstallOfflinePackage(id, type);
        }
        else if (action == AppConfig.BridgeAction.OFFLINE_PACKAGE_PAUSE) {

            int id = data.getInt("elem");
            int type = data.getInt("elem_id");

            pauseOfflineDownload(id, type);
        }
        else if (action == AppConfig.BridgeAction.OFFLINE_PACKAGE_CONTINUE) {

            int id = data.getInt("elem");
            int type = data.getInt("elem_id");

            continueOfflineDownload(id, type);
        }
        else if (action == AppConfig.BridgeAction.OPEN_QR) {

            // The scanner starts with autofocus on and flash off, and its result returns with
            // request code 9001.
            Intent intent = new Intent(((BlinkApp) BlinkApp.appContext), BarcodeScannerActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
             ((ActivityMessageHandler) this).getActivity().startActivityForResult(intent, 9001);

        }
        else if (action == AppConfig.BridgeAction.GO_TO_TAB) {

            String tabId = data.getString("tabId");
            WebViewTabManager tabManager = WebViewTabManager.instance;
            NavItem tabItem = tabManager.findTab(tabId);
            // indexOf gives the tab's position in the session's item list, or -1 when the list
            // does not contain it. The index is set before the tab is shown.
            int index = tabManager.app.session.items.indexOf(tabItem);

            tabManager.setCurrentTabIndex(index);
            tabManager.showTab(tabItem);
        }
        else if (action == AppConfig.BridgeAction.CLOSE_AUDIO) {

            ((ActivityMessageHandler) this).getActivity().releaseAudioPlayer();
        }

    }

    /**
     * These hooks do nothing by default. A subclass overrides the ones whose actions it supports,
     * and the other actions are silently ignored.
     */
    public void onChoosePicture() {
    }

    public void onError() {
    }

    public void doLogin(String userToken, int userId) {

    }

    public void setButton(String buttonId) {
    }

    public void startOfflineDownload(int type, int id, int state) {
    }

    public void stopOfflineDownload(int type, int id) {
    }

    public void pauseOfflineDownload(int type, int id) {
    }

    public void continueOfflineDownload(int type, int id) {
    }

    public void uninstallOfflinePackage(int type, int id) {
    }

    /*
        Instancia de handler de mensajes.
     */
    public MessageSender messenger = new MessageSender(this);

    /*
        En milisegundos indica cuándo se abrió el último contenido, para evitar
        aperturas repetidas.
     */
    public long lastShownAt = 0;

    public final WeakReference<BaseActivity> activityRef;

    /**
     * Holds the latest dialog from showErrorDialog; it is set back to null when its button
     * dismisses it.
     */
    public Dialog dialog;

}
