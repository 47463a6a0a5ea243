/*
 * Routes a WebView's page events, in-page bridge calls and resource loads to the host handler's
 * messenger. Bridge URLs are parsed into a RestAction. shouldInterceptRequest answers a few
 * queries with a script or JSON itself and passes every other command to handleBridgeRequest,
 * which posts a numbered message, usually with a Bundle, and returns a response, or null when it
 * does not know the command. Other requests are served from local files (decrypted when the path
 * is encrypted), downloaded on demand, handed to the book viewer, blocked by extension, or left to
 * WebView. shouldOverrideUrl applies the same command dispatch to navigations and also runs from
 * onPageStarted. Shared state is the application session's extras and the ContentUpdater and
 * DownloadManager singletons.
 */
package com.pelvilio.base.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadElement;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.classes.RestAction;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.UrlHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback dereferences host.messenger, so host and its messenger must be set before this
 * client is attached to a WebView.
 */
public class PageWebViewClient extends WebViewClient {

    /**
     * Receives every message posted here; shouldInterceptRequest also checks its runtime type to
     * decide whether drmStatus is answered.
     */
    public BaseMessageHandler host;

    public PageWebViewClient(BaseMessageHandler host, boolean enableMixedContent) {
        this.host = host;
    }

    /**
     * A response with null MIME type, null encoding and a zero-length body, so WebView shows
     * nothing and does not fetch the URL itself. A new stream is built on each call because a
     * stream can be read only once.
     */
    public final WebResourceResponse emptyResponse() {
        return new WebResourceResponse(null, null, new ByteArrayInputStream("".getBytes()));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Para avisar a core que acabó la carga de la página
        this.host.messenger.handler.sendEmptyMessage(5); // LOADED
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Navigations that shouldOverrideUrl takes over (bridge commands, books opened elsewhere,
        // blocked or offline URLs) return here without START and without calling super.
        if( this.shouldOverrideUrl(view, url) ) {
            return;
        }

        this.host.messenger.handler.sendEmptyMessage(13); // START
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        BridgeUtils.logWarning("Error en el webview recibido: " + description + " (" + errorCode + ") en " + failingUrl);
        // The host receives the WebView error code under "errorCode" and the failing URL under
        // "url".
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("url", failingUrl);
        this.host.messenger.dispatch(3, bundle); // ERROR
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, so such a page never shows; no message is sent
        // to the host.
        handler.cancel();
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Only the new scale is passed on, under "scale".
        Bundle bundle = new Bundle();
        bundle.putFloat("scale", newScale);
        this.host.messenger.dispatch(6, bundle); // SCALE_CHANGED
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells WebView not to load the URL, because shouldOverrideUrl has already handled or
        // blocked it.
        return shouldOverrideUrl(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Assumes the application context is this app class; any other type would throw
        // ClassCastException here.
        BlinkApp app = (BlinkApp) BlinkApp.appContext;

        // Any URL shorter than four characters gets an empty body; for example "abc" is blocked,
        // while "data" goes on to the checks below.
        boolean emptyUrl = url.length() < 4;
        if (emptyUrl) {
            return this.emptyResponse();
        }

        // data: and about: URLs go to default handling before parsing, so they are never treated
        // as bridge commands.
        if (url.startsWith("data:") || url.startsWith("about:")) {
            return super.shouldInterceptRequest(view, url);
        }

        // The null checks below treat a null result as "not a bridge URL".
        RestAction bridgeAction = RestAction.parse(url);

        WebResourceResponse response = null;

        // These four commands are answered here because they return data instead of posting a
        // message. The script defines a global app object with the device type, a fixed version
        // number and the local server port; for example, port 8080 ends the script with
        // "port":8080};.
        if (bridgeAction != null && bridgeAction.action == RestAction.Command.version) {
            String appScript = "var app={\"name\":\"androidapp\",\"device\":\"" + app.appType.toString() + "\",\"version\":4.13,\"port\":" + app.getLocalServerPort() + "};";
            response = new WebResourceResponse("text/javascript", null, new ByteArrayInputStream(appScript.getBytes()));
        } else if (bridgeAction != null && bridgeAction.action == RestAction.Command.getParam) {
            String name = bridgeAction.getQueryParameter("name");
            // When the name is not stored, value is null, and org.json's put with a null value
            // removes the key, so the reply is {}.
            String value = app.session.extras.get(name);
            JSONObject ret = new JSONObject();

            try {
                ret.put("value", value);
            } catch (JSONException e) {
                BridgeUtils.logException(e, "Error al crear json", true);
                e.printStackTrace();
            }

            response = new WebResourceResponse("application/json", null, new ByteArrayInputStream(ret.toString().getBytes()));
        } else if (bridgeAction != null && bridgeAction.action == RestAction.Command.connection) {
            JSONObject ret = new JSONObject();
            try {
                boolean isConnected = app.isOnline();
                // Connectivity is sent as 1 or 0, not as a JSON boolean.
                ret.put("connected", isConnected ? 1 : 0);
            } catch (JSONException e) {
                BridgeUtils.logException(e, "rest/connection", true);
            }
            response = new WebResourceResponse("application/json", null, new ByteArrayInputStream(ret.toString().getBytes()));
        } else if (bridgeAction != null && bridgeAction.action == RestAction.Command.drmStatus) {
            BridgeUtils.logVerbose("--->rest drmstatus");
            // only available from main host
            if (this.host instanceof ActivityMessageHandler) {
                ContentUpdater updater = ContentUpdater.getInstance();

                // This writes to the shared singleton: after an error, state becomes 3 (unless it
                // is 4) for every later reader, not only for this reply.
                if (updater.isErrorStatus() && updater.state != 4) {
                    updater.state = 3;
                }
                String status = String.valueOf(updater.state);
                ProgressNotifier notifier = updater.progressNotifier;
                // Progress is reported as 0 when no notifier is attached.
                String progress = String.valueOf(notifier != null ? notifier.currentProgress : 0);

                // The message starts as "Connecting", becomes "Saving" in phase 1 or 2, and an
                // error replaces either one with a localized string: the connection-required text
                // for NO_CONNECTION, the download-error text for any other error.
                String phase = "Connecting";

                if (updater.phase == 1 || updater.phase == 2) {
                    phase = "Saving";
                }

                if (updater.isErrorStatus()) {
                    int id = updater.status == AppConfig.SyncStatus.NO_CONNECTION
                            ? StringResources.require_connection
                            : StringResources.error_download_content;
                    phase = updater.app.getString(id);
                }

                JSONObject drmStatus = new JSONObject();
                try {
                    // Every value, including the fixed new_messages count, is sent as a JSON
                    // string.
                    drmStatus.put("new_messages", "0");
                    drmStatus.put("status", status);
                    drmStatus.put("value", progress);
                    drmStatus.put("msg", phase);
                } catch (JSONException e) {
                    BridgeUtils.logError("Creating drmStatus json" + e.getMessage());
                }
                BridgeUtils.logDebug("--->json to send: " + drmStatus.toString());
                response = new WebResourceResponse("application/json", null, new ByteArrayInputStream(drmStatus.toString().getBytes()));
            }
        }

        if (response != null) {
            return response;
        }

        // Handles the remaining commands; it returns null for a null action or an unknown command,
        // and only then does file handling begin.
        response = this.handleBridgeRequest(bridgeAction);
        if (response != null) {
            return response;
        }

        String path = UrlHelper.toPhysicalPath(url);

        // The user's photo is matched by prefix plus a dot. For userId 42, "/images_gen/u42.jpg"
        // matches but "/images_gen/u421.png" does not, and a match is served from the local
        // u42.png under the data path when that file exists. Otherwise the request falls through.
        if(app.session != null) {
            String findFotoPersonalUrl = "/images_gen/u"+app.session.userId+".";

            if (path.contains(findFotoPersonalUrl)) {
                String fotoPersonalUrlTemplate = "/images_gen/u{userid}.png";
                String fotoPersonalUrl = UrlHelper.replaceParam(fotoPersonalUrlTemplate, "userid", String.valueOf(app.session.userId));
                String fotoPersonalPath = UrlHelper.prependDataPath(fotoPersonalUrl);

                if (BridgeUtils.fileExists(fotoPersonalPath)) {
                    return this.loadFileResponse(fotoPersonalPath);
                }

            }
        }

        // Si es libro se abre en ventana aparte
        if (BridgeUtils.createBridge().isLibro(url)) {
            // Obtén la URL actual del WebView
            boolean currentUrlIsEmptyOrEqualBook = false;
            try {
                String currentUrl = view.getUrl();
                if (currentUrl == null || currentUrl.equals(url)) {
                    currentUrlIsEmptyOrEqualBook = true;
                }
            } catch (Exception e) {
                // Any exception from getUrl counts as the same-book case, so the load goes on in
                // this view.
                currentUrlIsEmptyOrEqualBook = true;
            }
            if(!currentUrlIsEmptyOrEqualBook) {
                //No es el libro que se abre en el webview
                this.host.messenger.showLibro(url);
                return this.emptyResponse();
            }
        }

        // The match is exact and case-sensitive against the OfficeFormat constant names; an
        // extension equal to one of them blocks the load and the host gets
        // ON_SHOW_INVALID_EXTENSION.
        String extension = UrlHelper.getExtension(url);

        boolean doNothing = true;
        for (AppConfig.OfficeFormat officeFormat : AppConfig.OfficeFormat.values()) {
            if (extension.equals(officeFormat.name())) {
                doNothing = false;
                break;
            }
        }

        if (!doNothing) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            this.host.messenger.dispatch(14, bundle); // ON_SHOW_INVALID_EXTENSION
            return emptyResponse();
        }

        // A download happens only when every condition holds: the file is not on disk, the app is
        // online, and the URL is a user upload with a special extension on the manuals host. If
        // any one fails, WebView handles the URL itself.
        if (BridgeUtils.fileExists(path) || !app.isOnline() || !UrlHelper.isUserUpload(url) || !UrlHelper.isSpecialExtension(url) || !UrlHelper.isManualsHost(url)) {
            return super.shouldInterceptRequest(view, url);
        } else {
            // Descargar el archivo
            url = UrlHelper.toUserUploadUrl(url);
            if(BridgeUtils.downloadResource(url, path)) {
                return loadFileResponse(path);
            } else {
                return emptyResponse();
            }
        }
    }

    /**
     * Serves both shouldInterceptRequest and shouldOverrideUrl, so each command works whether it
     * arrives as a navigation or as a resource fetch. A non-null return means the command was
     * handled; most branches post a message to the host and return an empty body. Messages sent
     * with sendEmptyMessage are queued on the handler, so the host acts after this method returns.
     */
    public final WebResourceResponse handleBridgeRequest(RestAction bridgeAction) {
        if (bridgeAction == null) {
            return null;
        }

        MessageSender sender = this.host.messenger;

        if (bridgeAction.action == RestAction.Command.setParam) {
            String name = bridgeAction.getQueryParameter("name");
            String value = bridgeAction.getQueryParameter("value");

            // A change is stored and saved only when both name and value are non-empty; either way
            // the reply is empty.
            if (!name.isEmpty() && !value.isEmpty()) {
                BlinkApp app = (BlinkApp) BlinkApp.appContext;
                app.session.extras.put(name, value);
                BridgeUtils.saveSession();
            }

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.delParam) {
            String name = bridgeAction.getQueryParameter("name");
            if (!name.isEmpty()) {
                BlinkApp app = (BlinkApp) BlinkApp.appContext;

                app.session.extras.remove(name);
                // Deleting also clears the name from BridgeUtils.store.params, which setParam does
                // not write to.
                BridgeUtils.store.params.remove(name);
                BridgeUtils.saveSession();
            }

            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.audio){
            String audioUrl = bridgeAction.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", audioUrl);
            // The audio and media commands post the same SHOW_AUDIO message with the URL under
            // "url".
            sender.dispatch(8, bundle); // SHOW_AUDIO
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.video){
            String videoUrl = bridgeAction.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", videoUrl);
            sender.dispatch(10, bundle); // SHOW_VIDEO
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.image){
            String imageUrl = bridgeAction.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", imageUrl);
            sender.dispatch(9, bundle); // SHOW_IMAGE
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.setButton){
            String button = bridgeAction.getQueryParameter("button");
            Bundle bundle = new Bundle();
            bundle.putString("button", button);
            sender.dispatch(15, bundle); // SET_BUTTON
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.exit){
            sender.handler.sendEmptyMessage(16); // EXIT
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.photo){
            sender.handler.sendEmptyMessage(1); // CHOOSE_PICTURE
            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.openUrl) {
            String url = bridgeAction.getQueryParameter("url");
            // A prefix check on "http" also matches "https"; any other URL is treated as relative
            // and the base URL is put in front of it.
            if (!url.startsWith("http")) {
                url = UrlHelper.prependBaseUrl(url);
            }

            if (BridgeUtils.createBridge().isLibro(url)) {
                sender.showLibro(url);
            } else {
                String allow = bridgeAction.getQueryParameter("allowOrientationChange");
                String mode = bridgeAction.getQueryParameter("mode");
                // Orientation change is allowed only when the parameter is exactly "1"; mode is
                // passed through unchanged.
                sender.showExternalUrl(url, allow != null && allow.equals("1"), mode);
            }

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.updateoffline) {
            String path = bridgeAction.getQueryParameter("url");
            String section = bridgeAction.getQueryParameter("section");
            // Passes the given URL and section with false, while updateofflineWithoutReload below
            // passes nulls with true.
            sender.forceLms(path, section, false);

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.updateofflineWithoutReload) {
            BridgeUtils.logDebug("--->rest updateoffLineWithoutReload");
            sender.forceLms(null, null, true);

            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.media){
            String mediaUrl = bridgeAction.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", mediaUrl);
            sender.dispatch(8, bundle); // SHOW_AUDIO
            return this.emptyResponse();
        }
        else if (bridgeAction.action == RestAction.Command.alert) {
            String msg = bridgeAction.getQueryParameter("msg");
            String title = bridgeAction.getQueryParameter("title");
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putString("title", title);
            sender.dispatch(0, bundle); // ALERT

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.login) {
            String token = bridgeAction.getQueryParameter("userToken");
            // A missing or non-numeric userId makes parseInt throw NumberFormatException out of
            // this method, so nothing is dispatched.
            int id = Integer.parseInt(bridgeAction.getQueryParameter("userId"));
            Bundle bundle = new Bundle();
            bundle.putString("userToken", token);
            bundle.putInt("userId", id);
            sender.dispatch(2, bundle); // DO_LOGIN

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.showWebView) {
            int state = Integer.parseInt(bridgeAction.getQueryParameter("state"));
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            sender.dispatch(17, bundle); // SHOW_WEBVIEW
            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.openPDF){
            // page and pageBack are optional: when absent or empty, their keys are left out of the
            // Bundle instead of being stored as zero.
            String page = bridgeAction.getQueryParameter("page");
            Integer pageNumber;
            if (page != null && !page.isEmpty()) {
                pageNumber = Integer.parseInt(page);
            } else {
                pageNumber = null;
            }
            String mode = bridgeAction.getQueryParameter("mode");
            String url = bridgeAction.getQueryParameter("url");
            // An empty urlBack is sent as null.
            String urlBack = bridgeAction.getQueryParameter("urlBack").equals("") ? null : bridgeAction.getQueryParameter("urlBack");
            String pageBack = bridgeAction.getQueryParameter("pageBack");
            Integer pageBackNumber;
            if (pageBack != null && !pageBack.isEmpty()) {
                pageBackNumber = Integer.parseInt(pageBack);
            } else {
                pageBackNumber = null;
            }
            // parseBoolean gives true only for "true" in any letter case; anything else, including
            // a missing value, gives false.
            boolean from_related = Boolean.parseBoolean(bridgeAction.getQueryParameter("from_related"));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if (pageNumber != null) {
                bundle.putInt("page", pageNumber);
            }
            bundle.putString("mode", mode);
            bundle.putBoolean("from_related", from_related);
            bundle.putString("urlBack", urlBack);
            if (pageBackNumber != null) {
                bundle.putInt("pageBack", pageBackNumber);
            }
            sender.dispatch(18, bundle); // OPEN_PDF
            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.searchWordInDictionary){
            String search = bridgeAction.getQueryParameter("search");
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            sender.dispatch(20, bundle); // SEARCH_WORD_IN_DICTIONARY
            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.openUrlInExternalWindow){
            String url = bridgeAction.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            sender.dispatch(19, bundle); // OPEN_URL_IN_EXTERNAL_WINDOW
            return this.emptyResponse();
        }else if(bridgeAction.action == RestAction.Command.closeWindow){
            sender.handler.sendEmptyMessage(22); // CLOSE_WINDOW
            return this.emptyResponse();
        }else if(bridgeAction.action == RestAction.Command.forceCheckUpdates){
            sender.handler.sendEmptyMessage(23); // FORCE_CHECK_UPDATES
            // Unlike most commands here, the caller gets an "OK" body.
            return new WebResourceResponse("text/html", null, new ByteArrayInputStream("OK".getBytes()));
        } else if(bridgeAction.action == RestAction.Command.saveAudio) {
            String name = bridgeAction.getQueryParameter("name");
            String script = bridgeAction.getQueryParameter("script");
            // The time limit must be numeric or parseInt throws; the block id is read from "id"
            // and sent under the same key.
            int maxsecs = Integer.parseInt(bridgeAction.getQueryParameter("maxsecs"));
            String callback = bridgeAction.getQueryParameter("callback");
            String blockid = bridgeAction.getQueryParameter("id");
            String activityid = bridgeAction.getQueryParameter("idActivity");
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("script", script);
            bundle.putInt("maxsecs", maxsecs);
            bundle.putString("callback", callback);
            bundle.putString("id", blockid);
            bundle.putString("idActivity", activityid);
            sender.dispatch(21, bundle); // SAVE_AUDIO
            return this.emptyResponse();
        }else if(bridgeAction.action == RestAction.Command.saveImage){
            String script = bridgeAction.getQueryParameter("script");
            BridgeUtils.logInfo("BWenViewClient getParam(callback): "+bridgeAction.getQueryParameter("callback"));
            String callback = bridgeAction.getQueryParameter("callback");
            Bundle bundle = new Bundle();
            bundle.putString("script", script);
            // The callback is sent under "jscallback", not "callback".
            bundle.putString("jscallback", callback);
            sender.dispatch(24, bundle); // SAVE_IMAGE
            return this.emptyResponse();
        }else if(bridgeAction.action == RestAction.Command.status){
            JSONArray jsonArray = new JSONArray();

            // When selective download is off, the reply is a single object carrying the
            // not-supported status instead of an array, so callers must handle both shapes.
            if(!DownloadManager.getInstance().selectiveDownload){
                JSONObject json = new JSONObject();
                try {
                    json.put(DownloadManager.errorStatus, DownloadManager.notSupportedStatus);
                } catch (JSONException e2) {
                    BridgeUtils.logError("error creating json status error");
                }
                return new WebResourceResponse("application/json", null, new ByteArrayInputStream(json.toString().getBytes()));
            }

            for (Map.Entry<String, DownloadElement> entry : DownloadManager.getInstance().elementsById.entrySet()){
                DownloadElement element = entry.getValue();
                JSONObject json = new JSONObject();
                JSONObject statusJson = new JSONObject();
                try {
                    json.put("elem",element.kind.ordinal());
                    json.put("elemId",element.elemId);
                    json.put("downloadType",element.downloadType.ordinal());
                    statusJson.put("value",element.progress);
                    // An element with a nonzero lastUpdate is reported as UPDATED unless it is
                    // READY_TO_DELETE or DELETING. For example, lastUpdate 0 sends the stored
                    // status, and a nonzero lastUpdate with DELETING still sends DELETING.
                    DownloadElement.Status sendStatus = 0 != element.lastUpdate
                            && element.status != DownloadElement.Status.READY_TO_DELETE
                            && element.status != DownloadElement.Status.DELETING ? DownloadElement.Status.UPDATED : element.status;
                    statusJson.put("code",sendStatus);
                    statusJson.put("phase",element.phase);
                    statusJson.put("error",element.error);
                    json.put("status",statusJson);
                    jsonArray.put(json);
                } catch (Exception e) {
                    BridgeUtils.logError("Error making status json");
                    JSONObject compileErrorJson = new JSONObject();
                    try {
                        compileErrorJson.put(DownloadManager.errorStatus,DownloadManager.fatalStatus);
                    } catch (JSONException e2) {
                        BridgeUtils.logError("error creating json status error");
                    }
                    return new WebResourceResponse("application/json", null, new ByteArrayInputStream(compileErrorJson.toString().getBytes()));
                }
            }

            BridgeUtils.logDebug("--->status: "+jsonArray.toString());
            return new WebResourceResponse("application/json", null, new ByteArrayInputStream(jsonArray.toString().getBytes()));
        } else if (bridgeAction.action == RestAction.Command.offlinePackageDownload) {
            String elemIdString = bridgeAction.getQueryParameter("elemId");
            // Each offline-package command parses its ids as ints (a bad value throws
            // NumberFormatException) and sends elemId under "elem_id".
            int elemId = Integer.parseInt(elemIdString);
            String elemString = bridgeAction.getQueryParameter("elem");
            int elem = Integer.parseInt(elemString);
            String downloadTypeString = bridgeAction.getQueryParameter("downloadType");
            int downloadType = Integer.parseInt(downloadTypeString);
            Bundle bundle = new Bundle();
            bundle.putInt("elem_id", elemId);
            bundle.putInt("elem", elem);
            bundle.putInt("downloadType", downloadType);
            sender.dispatch(26, bundle); // OFFLINE_PACKAGE_DOWNLOAD

            return this.emptyResponse();
        } else if (bridgeAction.action == RestAction.Command.offlinePackageDownloadStop) {
            String elemIdString = bridgeAction.getQueryParameter("elemId");
            int elemId = Integer.parseInt(elemIdString);
            String elemString = bridgeAction.getQueryParameter("elem");
            int elem = Integer.parseInt(elemString);
            Bundle bundle = new Bundle();
            bundle.putInt("elem_id", elemId);
            bundle.putInt("elem", elem);
            sender.dispatch(27, bundle); // OFFLINE_PACKAGE_DOWNLOAD_STOP

            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.offlinePackageUninstall) {
            String elemIdString = bridgeAction.getQueryParameter("elemId");
            int elemId = Integer.parseInt(elemIdString);
            String elemString = bridgeAction.getQueryParameter("elem");
            int elem = Integer.parseInt(elemString);
            Bundle bundle = new Bundle();
            bundle.putInt("elem_id", elemId);
            bundle.putInt("elem", elem);
            sender.dispatch(28, bundle); // OFFLINE_PACKAGE_UNINSTALL
            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.offlinePackagePauseDownload){
            String elemIdString = bridgeAction.getQueryParameter("elemId");
            int elemId = Integer.parseInt(elemIdString);
            String elemString = bridgeAction.getQueryParameter("elem");
            int elem = Integer.parseInt(elemString);
            Bundle bundle = new Bundle();
            bundle.putInt("elem_id", elemId);
            bundle.putInt("elem", elem);
            sender.dispatch(29, bundle); // OFFLINE_PACKAGE_PAUSE
            return this.emptyResponse();
        } else if(bridgeAction.action == RestAction.Command.offlinePackageContinueDownload) {
            String elemIdString = bridgeAction.getQueryParameter("elemId");
            int elemId = Integer.parseInt(elemIdString);
            String elemString = bridgeAction.getQueryParameter("elem");
            int elem = Integer.parseInt(elemString);
            Bundle bundle = new Bundle();
            bundle.putInt("elem_id", elemId);
            bundle.putInt("elem", elem);
            sender.dispatch(30, bundle); // OFFLINE_PACKAGE_CONTINUE
            return this.emptyResponse();
        }else if(bridgeAction.action == RestAction.Command.openQR){
            sender.handler.sendEmptyMessage(31); // OPEN_QR
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.goToTab){
            String tabId = bridgeAction.getQueryParameter("tabid");
            Bundle bundle = new Bundle();
            bundle.putString("tabId", tabId);
            sender.dispatch(32, bundle); // GO_TO_TAB
            return this.emptyResponse();
        }
        else if(bridgeAction.action == RestAction.Command.closeAudio){
            // Posted with a null Bundle, so the receiver must not expect any data.
            sender.dispatch(33, null); // CLOSE_AUDIO
            return this.emptyResponse();
        }

        // Unknown command
        return null;
    }

    /**
     * Builds the response for a local file, or an empty one when the file does not exist or cannot
     * be opened.
     */
    public final WebResourceResponse loadFileResponse(String path) {
        if (BridgeUtils.fileExists(path)) {
            String mimeType = null;

            // The MIME type comes from the text after the last dot once the query is stripped. For
            // example, "page.html?v=2" gives "html" and then "text/html"; a path with no dot
            // leaves the MIME type null.
            String filePath = UrlHelper.stripQuery(path);
            int i = filePath.lastIndexOf(".");
            String extension = "";
            if (i != -1) {
                extension = filePath.substring(i + 1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }

            if (AppHelper.isEncryptedPath(path)) {
                // Encrypted files are decrypted in full with the session key and held in memory;
                // other files are streamed straight from disk.
                byte[] buffer = BlinkApp.DecryptFromFileToData(path.getBytes(),((BlinkApp) BlinkApp.appContext).session.decryptKey());
                return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(buffer));
            } else {
                try {
                    return new WebResourceResponse(mimeType, null, new FileInputStream(path));
                } catch (FileNotFoundException e) {
                    // will return empty response
                    BridgeUtils.logException(e,null,false);
                }
            }
        }

        return emptyResponse();
    }

    /**
     * Returns true when a navigation has been handled or blocked. Checks run in order: bridge
     * commands, the length check, books, downloadability, local copies on the manuals host, then
     * connectivity.
     */
    public final boolean shouldOverrideUrl(WebView view, String url) {
        MessageSender sender = this.host.messenger;

        // data:, about: and blob: URLs skip every check and always load in this view.
        boolean dataUrl = url.startsWith("data:");
        boolean blankUrl = url.startsWith("about:");
        boolean isBlobUrl = url.startsWith("blob:");

        if (!dataUrl && !blankUrl && !isBlobUrl) {
            BridgeUtils.logVerbose("loadUrl " + url);
            RestAction action = RestAction.parse(url);

            WebResourceResponse response = this.handleBridgeRequest(action);
            if (response != null) {
                // Stopping the current load keeps the command URL from also being fetched.
                view.stopLoading();
                return true;
            } else {
                // Unlike shouldInterceptRequest, short URLs are rejected only after the bridge
                // check, and here they are blocked without posting any message.
                boolean emptyUrl = url.length() < 4;
                if (emptyUrl) {
                    return true;
                }
                // Si es libro se abre en ventana aparte
                if (BridgeUtils.createBridge().isLibro(url)) {
                    // Obtén la URL actual del WebView
                    boolean currentUrlIsEmptyOrEqualBook = false;
                    try {
                        String currentUrl = view.getUrl();
                        if (currentUrl == null || currentUrl.equals(url)) {
                            currentUrlIsEmptyOrEqualBook = true;
                        }
                    } catch (Exception e) {
                        currentUrlIsEmptyOrEqualBook = true;
                    }

                    if(!currentUrlIsEmptyOrEqualBook) {
                        //No es el libro que se abre en el webview
                        view.stopLoading();

                        sender.showLibro(url);

                        return true;
                    }
                }


                // Any URL that is not downloadable is blocked and reported with the same message
                // used for office formats in shouldInterceptRequest.
                if (!UrlHelper.isDownloadable(url)) {
                    // NO permitir otras URLs
                    view.stopLoading();

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    sender.dispatch(14, bundle); // ON_SHOW_INVALID_EXTENSION

                    return true;
                }

                String path = UrlHelper.toPhysicalPath(url);
                if (UrlHelper.isManualsHost(url)) {
                    // When a local copy exists, the current load is stopped and the resolved full
                    // URL is loaded instead. Otherwise the app parameters are appended, and that
                    // changed URL is what the remote check below tests.
                    if (BridgeUtils.fileExists(path)) {
                        view.stopLoading();
                        url = UrlHelper.resolveFullUrl(url);
                        view.loadUrl(url);
                        return true;
                    } else {
                        url = UrlHelper.appendAppParams(url);
                    }
                }

                // A remote URL needs a connection. Offline, the host gets REQUIRE_CONNECTION and
                // WebView is told not to load the URL.
                if (UrlHelper.isRemoteHttp(url)) {
                    BlinkApp app = (BlinkApp) BlinkApp.appContext;
                    if (!app.isOnline()) {
                        sender.handler.sendEmptyMessage(7); // REQUIRE_CONNECTION
                        return true;
                    }
                } else if (!BridgeUtils.fileExists(path)) {
                    BlinkApp app = (BlinkApp) BlinkApp.appContext;
                    if (!app.isOnline()) {
                        view.stopLoading();
                        sender.handler.sendEmptyMessage(7); // REQUIRE_CONNECTION
                        return true;
                    }
                }

                // Returning false lets WebView load the URL itself.
                return false; // open in this browser
            }
        }

        return false;
    }
}
