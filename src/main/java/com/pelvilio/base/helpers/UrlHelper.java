/*
 * Builds and rewrites the addresses the app uses: server URLs that carry session and app
 * parameters, local-server URLs for stored content, and physical file paths under the app data
 * folder where cached pages and uploads are kept. Most methods read the shared application object
 * through BlinkApp.appContext for the session, base URL, local server URL and data path, so that
 * object must be set up first. normalizePath is the common step that strips scheme, host,
 * data-path prefix and upload user ids. toPhysicalPath turns a page URL and its filtered query
 * into a cache file name, and resolveUrl and openUrl choose the local, upload or remote form and
 * launch a viewer. Placeholders in braces are filled by replaceParam.
 */
package com.pelvilio.base.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.DownloadElement;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.exceptions.CodedException;
import com.pelvilio.base.structs.ActivityParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UrlHelper {

    // Codifica las urls con caracteres especiales (como los espacios: %20)
    public static String urlEncode(String url) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20"; on failure
            // the input comes back unchanged.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BridgeUtils.logException(e, "Error al hacer urlencode a " + url, true);
        }
        return url;
    }

    // Decodifica las urls con caracteres especiales (como los espacios: %20)
    public static String urlDecode(String url) {
        try {
            // Form decoding turns "+" into a space, which is why toPhysicalPath escapes "+" as
            // "%2B" before calling this.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BridgeUtils.logException(e, "Error al hacer urldecode a " + url, true);
        }
        return url;
    }

    /**
     * The elemid and elem placeholders exist only in the template chosen when elem is non-null, so
     * they are filled only in that case. synchromode carries the enum's ordinal, so reordering
     * DownloadType changes the number sent.
     */
    public static String buildDiffUrl(long lastUpdate, AppConfig.CourseScope coursescope, boolean forced, int elemid, DownloadElement.ElementKind elem, DownloadElement.DownloadType synchroMode) {
        String urlDiff = "/LMS/downloaderPlus.php?op=getdiff&last_update={last_update}&scope={scope}&forced={forced}&UUID={uuid}&synchromode={synchromode}";
        if (elem != null)
            urlDiff = "/LMS/downloaderPlus.php?op=getdiff&last_update={last_update}&scope={scope}&forced={forced}&UUID={uuid}&elemid={elemid}&elem={elem}&synchromode={synchromode}";

        // toAbsoluteUrl runs first and fills {uuid} through appendSessionParams; the remaining
        // placeholders are filled afterwards and URL-encoded.
        String url = replaceParam(toAbsoluteUrl(urlDiff), "last_update", String.valueOf(lastUpdate));
        url = replaceParam(url, "scope", toLowerCase(coursescope.name()));
        url = replaceParam(url, "forced", (forced ? "1" : "0"));

        if (elem != null)
        {
            url = replaceParam(url, "elemid", Integer.toString(elemid));
            url = replaceParam(url, "elem", toLowerCase(elem.name()));
        }

        url = replaceParam(url, "synchromode", Integer.toString(synchroMode.ordinal()));

        return url;
    }

    // Según el modo de la sesión, usa la versión local (_.htm) o la remota
    public static String resolveContentUrl(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        // In session mode 3 the stored copy is read: "/LMS/page.php" becomes "/LMS/page_.htm" on
        // the local server, the same name toPhysicalPath gives a page with no kept query. Any
        // other mode goes to the remote server.
        return app.session.mode == 3 ? resolveFullUrl(url.replace(".php", "_.htm")) : toRemoteUrl(url);
    }

    // Devuelve la URL a usar: local, de useruploads o remota
    public static String resolveUrl(String url) {
        // Order matters: a stored file wins, then upload paths, then manuals-host or
        // relative/local-server URLs go remote; a URL on any other host is returned unchanged.
        if (isFileAvailable(url))
            return resolveFullUrl(url);
        else if (isUserUpload(url))
            return toUserUploadUrl(url);
        else if (isManualsHost(url) || isInternal(url))
            return toRemoteUrl(url);

        return url;
    }

    public static boolean isFileAvailable(String url) {
        // For pages this checks the cache name that toPhysicalPath derives from the script and its
        // filtered query.
        return BridgeUtils.fileExists(toPhysicalPath(url));
    }

    // TIPOS DE URL

    // Convierte la URL en una del servidor local
    public static String resolveFullUrl(String url) {
        return prependBaseUrl(normalizePath(url, false));
    }

    // Añade la URL del local server al path
    public static String prependBaseUrl(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        // normalizeSlashes collapses the "//" where a base URL ending in "/" meets a path starting
        // with "/", but keeps the one after "http:".
        return normalizeSlashes(app.getLocalServerUrl() + url);
    }

    public static String toAbsoluteUrl(String url) {
        // App parameters are then added only if the result is on the manuals host.
        return buildUrl(url, true);
    }

    public static String toRemoteUrl(String url) {
        // The original host is dropped; the path, query and fragment are appended to the
        // configured base URL.
        return toAbsoluteUrl(normalizePath(url, false));
    }

    /**
     * Without a CDN prefix the upload is fetched from the server under
     * /useruploads/ID/{userToken}/, with the leading "/useruploads" cut from the normalized path
     * so it is not doubled: "/useruploads/r/a.png" becomes ".../useruploads/ID/<token>/r/a.png".
     * With a CDN prefix the url is appended to it exactly as given.
     */
    public static String toUserUploadUrl(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        String uploadUrl = "/useruploads/ID/{userToken}/{path}";

        if (app.session.resourcesCdnPrefix == null)
        {
            String cleanUrl = normalizePath(url, false);

            if (cleanUrl.startsWith("/useruploads/"))
                cleanUrl = cleanUrl.substring("/useruploads".length());

            // Encoding is off so the slashes of the path survive; {userToken} is filled afterwards
            // by toAbsoluteUrl through appendSessionParams.
            uploadUrl = replaceParamWithEncoding(uploadUrl, "path", cleanUrl, false);
            uploadUrl = toAbsoluteUrl(uploadUrl);
        }
        else
        {
            uploadUrl = app.session.resourcesCdnPrefix + url;
            uploadUrl = appendSessionParams(uploadUrl);
            uploadUrl = appendAppParams(uploadUrl);
        }

        return normalizeSlashes(uploadUrl);
    }

    // Transforma una URL al path local físico del fichero cacheado
    public static String toPhysicalPath(String url) {
        String path = null;

        if (isUserUpload(url)) {

            //CARPETA USERUPLOADS

            BridgeUtils.logDebug("PHYSICAL:" + url);
            // Upload URLs without "offp" map straight onto their own path, except those under
            // /useruploads/r/w/, which are stored under localdata; the prefix test is on the raw
            // url.
            if (!url.contains("offp="))
            {
                if (url.startsWith("/useruploads/r/w/"))
                {
                    path = url.replace("useruploads", "localdata");
                }
                else
                {
                    path = url;
                }
            }
            else
            {
                // The offp query value names the stored file relative to /useruploads2/; without
                // it path stays null and the url itself is used.
                path = new UrlQuerySanitizer(url).getValue("offp");
                if (path != null)
                {
                    path = "/useruploads2/" + path;
                }
                BridgeUtils.logVerbose("offp:" + path);
            }
        }
        else
        {
            // Only the directory of this decoded, query-free path is kept for the cache name.
            String decodedPath = urlDecode(normalizePath(url, true).replace("+", "%2B"));

            // The fragment is no part of the cache file name.
            String pageUrl = stripFragment(url);
            int qIndex = pageUrl.indexOf("?");
            String queryString = qIndex == -1 ? "" : pageUrl.substring(qIndex + 1);

            String scriptName = getFileName(pageUrl);
            String[] queryValues = queryString.split("&");
            ArrayList<String> filteredQueryValues = new ArrayList<>();

            for( int i=0; i<queryValues.length; i++ ) {
                String queryValue = queryValues[i];

                // Parameters marked here are left out of the cache file name, so URLs differing
                // only in them share one file; for webclass.html.php and epubviewer.html.php every
                // parameter is dropped.
                boolean avoidparam =
                        ((queryValue.startsWith("as=") || queryValue.startsWith("modo="))
                                ||
                                ("curso2.php".equals(scriptName)
                                        &&
                                        (queryValue.startsWith("idtema=")))
                                ||
                                (("clases2.php".equals(scriptName) || "curso2.php".equals(scriptName)) &&
                                        (queryValue.startsWith("editar=")))
                        );

                if ("clases2.php".equals(scriptName) && (queryValue.startsWith("popup=") || queryValue.startsWith("numSec=")))
                    avoidparam = true;

                if ("curso2.php".equals(scriptName) && (queryValue.startsWith("idalumno=") || queryValue.startsWith("popup=") || queryValue.startsWith("numSec=")))
                    avoidparam = true;

                if ((scriptName.contains("scormAPI")) && (queryValue.startsWith("popup=") || queryValue.startsWith("numSec=")))
                    avoidparam = true;

                if ("clases2.php".equals(scriptName) && !queryValue.startsWith("idcurso=")) {
                    if (!queryValue.startsWith("idclase=")) {
                    }
                }

                if ("librodigital_html.php".equals(scriptName) && (queryValue.startsWith("pag=")))
                    avoidparam = true;

                if (("webclass.html.php".equals(scriptName)) || ("epubviewer.html.php".equals(scriptName)))
                    avoidparam = true;

                if (queryValue.startsWith("_"))
                    avoidparam = true;

                // Splitting an empty query yields one empty string, which this test skips, so a
                // page without a query gets an empty query part.
                if (!avoidparam && !queryValue.startsWith("_") && !queryValue.isEmpty())
                {
                    filteredQueryValues.add(queryValue);
                }
            }

            // Sorting makes the name independent of parameter order: "b=2&a=1" and "a=1&b=2" both
            // become "a_1_b_2".
            Collections.sort(filteredQueryValues);
            queryString = "";
            for (String value : filteredQueryValues) {
                queryString += value.concat("_");
            }

            if (!queryString.isEmpty())
                queryString = queryString.substring(0, queryString.length() - 1);

            // Example: "/LMS/curso2.php?idcurso=5&modo=2" keeps only "idcurso=5", giving
            // "/LMS/curso2_idcurso_5.htm".
            queryString = queryString.replace("=", "_");
            String scriptNameNoExt = scriptName.replace(".php", "");
            String extension = "htm";

            // ".json" is tested before ".js" because a name containing ".json" also contains
            // ".js": "data.json.php" gives extension json.
            if (scriptNameNoExt.contains(".json"))
                extension = "json";
            else if (scriptNameNoExt.contains(".js"))
                extension = "js";
            else if (scriptNameNoExt.contains("executeexportexcel"))
                extension = "xlsx";

            // Remaining dots become underscores, so "data.json" turns into "data_json".
            scriptNameNoExt = scriptNameNoExt.replace(".", "_");
            path = decodedPath.replace(getFileName(decodedPath), "") + scriptNameNoExt + "_" + queryString + "." + extension;

            // Only an existing cache file is used; null sends the final step back to the url's own
            // path.
            if (BridgeUtils.fileExists(prependDataPath(path)))
            {
                BridgeUtils.logVerbose("Transformed path exists:" + path);
            }
            else
            {
                path = null;
            }
        }

        // Normalizing first removes the query string and fragment, so decoding cannot turn an
        // encoded "?" or "#" into a cut point. A "+" in a path is a plus, not a space.
        return prependDataPath(urlDecode(normalizePath(path != null ? path : url, true).replace("+", "%2B")));
    }

    /**
     * The stored form of the path from AppHelper is joined to the data folder and repeated slashes
     * are collapsed.
     */
    public static String prependDataPath(String url) {
        String localPath = AppHelper.toStoredPath(url);
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        return normalizeSlashes(app.dataPath + localPath);
    }


    /**
     * Resolves the URL first, so stored files are opened locally. Remote addresses need
     * connectivity and otherwise stop with a short message.
     */
    public static void openUrl(Activity activity, String url, HashMap<String, Object> data) {
        url = resolveUrl(url);
        BlinkApp app = (BlinkApp) BlinkApp.appContext;

        if (isRemoteHttp(url) && !app.isOnline())
        {
            Toast.makeText(activity, StringResources.help_no_connectivity_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // An extension matching an AppConfig.FileType name counts as not downloadable here and is
        // handed to another app; every other URL opens in Webview2Activity.
        if (!isDownloadable(url))
            if (isInternal(url))
            {
                // The stored physical file is what gets shared; the MIME type comes from its
                // extension and may be null when the extension is unknown.
                File file = new File(toPhysicalPath(url));
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = mime.getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = getFileUri(activity, file);

                    intent.setDataAndType(contentUri, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                } else {
                    intent.setDataAndType(Uri.fromFile(file), type);
                }

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(StringResources.no_app_found), Toast.LENGTH_SHORT).show();
                }

            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(StringResources.no_app_found), Toast.LENGTH_SHORT).show();
                }
            }
        else
        {
            Intent webviewIntent = new Intent(activity, Webview2Activity.class);
            webviewIntent.putExtra("url", url);

            if (data != null) {

                // Only Integer, String and Boolean values are copied into the intent; other types
                // are logged and skipped.
                for (String key : data.keySet()) {
                    Object value = data.get(key);

                    if (Integer.class.isInstance(value)) {
                        webviewIntent.putExtra(key, (Integer) value);
                    } else if (String.class.isInstance(value)) {
                        webviewIntent.putExtra(key, (String) value);
                    } else if (Boolean.class.isInstance(value)) {
                        webviewIntent.putExtra(key, (Boolean) value);
                    } else {
                        BridgeUtils.logError("No capturando el extra " + value.toString());
                    }
                }
            }

            // Sites that are remote but not on the manuals host open without waiting for a result.
            if (isExternal(url)) {
                try {
                    activity.startActivity(webviewIntent);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(StringResources.no_app_found), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A stored page gets the local-server form; a remote one that is not stored keeps
                // its remote URL. The caller's onActivityResult sees request code 2.
                webviewIntent.putExtra("url", isRemoteHttp(url) ? url : resolveFullUrl(url));
                activity.startActivityForResult(webviewIntent, 2);
            }
        }
    }

    /**
     * The authority is the package name plus ".providers.FileProvider" and must match the provider
     * declared for the app.
     */
    public static Uri getFileUri(Activity activity, File file) {
        return FileProvider.getPathStrategy(activity, activity.getApplicationContext().getPackageName() + ".providers.FileProvider").getUriForFile(file);
    }


    /**
     * timeAdjust holds a number whose digits read as yyyyMMddHHmmss; it is parsed in the device
     * time zone and sent as seconds since the epoch. If parsing fails the raw number is sent
     * unchanged.
     */
    public static String buildLastSyncUrl(long timeAdjust) {
        String url = "/LMS/uploaderPlus.php?op=lastmessagesupdate&lastsyncro={lastsyncro}";

        url = toAbsoluteUrl(url);
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("ES"));

        try {
            Date parsedDate = df.parse(String.valueOf(timeAdjust));
            timeAdjust = parsedDate.getTime();
            timeAdjust /= 1000;
        } catch (ParseException e) {
            BridgeUtils.logException(e, "Error parseo de fecha", true);
        }

        url = replaceParam(url, "lastsyncro", String.valueOf(timeAdjust));

        return url;
    }

    /**
     * For PDF a newer downloaded pdffile<id>.dat replaces the pdfExternal<id>extended.dat render
     * file, and an older one is deleted, so the returned path names the render file. Example:
     * docid 7 gives the data path plus "/localdata/pdfExternal7extended.dat".
     */
    public static String getPdfPath(int docid, AppConfig.ContentFormat format) {
        String url = null;
        if (format == AppConfig.ContentFormat.PDF_JSON)
            url = replaceParam("/localdata//pdf{docid}extended.dat", "docid", String.valueOf(docid));
        else if (format == AppConfig.ContentFormat.PDF)
        {
            url = replaceParam("/localdata//pdfExternal{docid}extended.dat", "docid", String.valueOf(docid));
            File renderFile = new File(prependDataPath(url));

            String downloadUrl = replaceParam("/localdata//pdffile{docid}.dat", "docid", String.valueOf(docid));
            File downloadFile = new File(prependDataPath(downloadUrl));

            if (downloadFile.exists())
            {
                if (renderFile.exists())
                {
                    if (downloadFile.lastModified() > renderFile.lastModified())
                    {
                        renderFile.delete();
                        downloadFile.renameTo(renderFile);
                    }
                    else
                        downloadFile.delete();
                }
                else
                    downloadFile.renameTo(renderFile);
            }
        }

        return prependDataPath(url);
    }

    // Construye la URL absoluta del servidor con los parámetros de sesión
    public static String buildUrl(String path, boolean fullParams) {
        // Falls back to the default host when no base URL is configured; session placeholders are
        // filled before app parameters are considered.
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        String configuredUrl = app.getBaseUrl();
        String baseUrl = configuredUrl != null ? configuredUrl : "https://content.example";
        String url = baseUrl + path;
        url = appendSessionParams(url);

        return normalizeSlashes(fullParams ? appendAppParams(url) : url);
    }

    public static String buildLoginUrl(String user, String password) {
        String directUrl = "";

        if (user != null && password != null) {
            // Credentials are inserted after toAbsoluteUrl. At that point contrasena still holds
            // its non-empty placeholder, so appendAppParams adds no IDSESSIONDIRECT. The template
            // without credentials does get one when a session exists. The pair is then removed:
            // LoginTask posts the password in the request body, never in the address.
            directUrl = toAbsoluteUrl("/LMS/login.php?email={email}&contrasena={password}&UUID={uuid}&lang={lang}");
            // The email is URL-encoded, so "a+b@x" is sent as "a%2Bb%40x".
            directUrl = replaceParam(directUrl, "email", user);
            directUrl = replaceParam(directUrl, "password", null);
        } else {
            directUrl = toAbsoluteUrl("/LMS/login.php?UUID={uuid}&lang={lang}");
        }

        return directUrl;
    }

    /**
     * {userToken} is filled only when a session exists, otherwise it stays in the URL; {uuid} gets
     * the ANDROID_ID and {lang} the country code. A null or empty value removes its whole
     * name=value pair.
     */
    public static String appendSessionParams(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;

        // Parametros session
        if (app.session != null)
        {
            url = replaceParam(url, "userToken", app.session.token);
        }

        url = replaceParam(url, "uuid", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Idioma del dispositivo
        url = replaceParam(url, "lang", LocaleHelper.getCountryCode());

        return url;
    }

    /**
     * Only manuals-host URLs are changed, and each parameter is added only when the query lacks it
     * or holds it empty. The fragment is cut before adding and put back at the end.
     */
    public static String appendAppParams(String url) {

        if (!isManualsHost(url))
            return url;

        String anchor = "";
        int anchorIndex = url.indexOf("#");

        if (anchorIndex == -1)
        {
            anchor = "";
        }
        else
        {
            anchor = url.substring(anchorIndex + 1);
        }
        String cleanUrl = stripFragment(url);
        // The parsed form of the fragment-free URL is used only to look up parameters already
        // present.
        Uri uri = Uri.parse(cleanUrl);

        if (uri == null)
            return url;

        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        ActivityParams activityParams = app.session;
        String extraParams = "";

        // Hash en la url. Lo borramos si tenemos que añadir params
        if (!anchor.isEmpty())
            url = stripFragment(url);

        // BD (siempre)
        if (activityParams != null)
        {
            // Direct access
            if (isNullOrEmpty(uri.getQueryParameter("IDSESSIONDIRECT")) &&
                    (isNullOrEmpty(uri.getQueryParameter("contrasena"))))
            {
                extraParams += "&IDSESSIONDIRECT=" + activityParams.token;
            }

            // BD code
            if (isNullOrEmpty(uri.getQueryParameter("bd")))
            {
                extraParams += "&bd=" + activityParams.domain;
            }
        }
        else
        {
            // Si no hay sesión, añadimos la BD por defecto
            if (isNullOrEmpty(uri.getQueryParameter("bd")))
            {
                extraParams += "&bd=wallstreet";
            }
        }

        // App
        if (isNullOrEmpty(uri.getQueryParameter("app")))
        {
            extraParams +="&app=androidapp";
        }

        // Device
        if (isNullOrEmpty(uri.getQueryParameter("device"))) {
            extraParams += "&device=" + app.appType.toString();
        }

        // bundle version
        if (isNullOrEmpty(uri.getQueryParameter("appBundleVersion"))) {
            extraParams += "&appBundleVersion=4.13" ;
        }

        // Modo
        if (isNullOrEmpty(uri.getQueryParameter("modo")))
        {
            extraParams += "&modo=4";
        }

        // Puerto local server
        if (isNullOrEmpty(uri.getQueryParameter("offlinePort")))
        {
            extraParams +="&offlinePort=" + app.getLocalServerPort();
        }

        // Dispositivo: movil o tablet
        String deviceTypeParam = ScreenHelper.isTablet() ? AppConfig.DeviceType.phone.name() : AppConfig.DeviceType.tablet.name();
        if (isNullOrEmpty(uri.getQueryParameter("deviceType")))
        {
            extraParams += "&deviceType="+deviceTypeParam;
        }

        // Tema
        if (AppConfig.baseUrl != null && isNullOrEmpty(uri.getQueryParameter("themeapp")))
        {
            extraParams += "&themeapp="+AppConfig.baseUrl;
        }

        // Assegurar idioma
        if (!extraParams.isEmpty()) {

            if (isNullOrEmpty(uri.getQueryParameter("lang"))) {
                extraParams += "&lang=" + LocaleHelper.getCountryCode();
            }

            if (!url.contains("appRealVersion=")) {

                try
                {
                    PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    String appType = app.appType.toString().replace("app", "");
                    String version = urlEncode(pInfo.versionName + " (" + appType + " " + android.os.Build.VERSION.RELEASE + ")");
                    extraParams += "&appRealVersion=" + version;
                }
                catch (PackageManager.NameNotFoundException e) {}
            }
        }

        if (!extraParams.isEmpty()) {

            if (url.contains("?"))
                url += extraParams;
            else
                url += "?" + extraParams.substring(1);
        }

        // Añadir hash a la url final
        if (!anchor.isEmpty())
            url += "#" + anchor;

        return url;
    }

    /**
     * A null or empty value removes the whole name={param} pair and an "&" before it:
     * "a.php?x=1&email={email}" becomes "a.php?x=1". A placeholder not written as name={param},
     * such as "/{path}", is not removed. param is put into the regex unescaped, so it must be
     * plain word characters.
     */
    public static String replaceParamWithEncoding(String sourceUrl, String param, String value, boolean shouldEncode) {
        if (value == null || value.isEmpty()) {
            sourceUrl = sourceUrl.replaceAll("&?[\\w]+=\\{" + param + "\\}", "");
        } else {
            String cleanValue = shouldEncode ? urlEncode(value) : value;
            sourceUrl = sourceUrl.replace("{" + param + "}", cleanValue);
        }

        return sourceUrl;
    }

    public static String replaceParam(String sourceUrl, String param, String value) {
        return replaceParamWithEncoding(sourceUrl, param, value, true);
    }



    /**
     * The extension is lower-cased and compared with the enum constant names exactly, so only
     * lower-case constant names can match; a URL with no extension compares "" and is
     * downloadable.
     */
    public static boolean isDownloadable(String url) {
        String extension = getExtension(url);

        for (AppConfig.FileType type : AppConfig.FileType.values())
        {
            if (extension.equals(type.name()))
                return false;
        }

        return true;
    }

    public static boolean isSpecialExtension(String url) {
        String extension = getExtension(url);

        for (AppConfig.WebResourceExtension type : AppConfig.WebResourceExtension.values())
        {
            if (extension.equals(type.name()))
                return true;
        }

        return false;
    }

    public static boolean isExternal(String url) {
        return isRemoteHttp(url) && !isManualsHost(url);
    }

    /**
     * "http" also covers https; addresses on the local server are not remote.
     */
    public static boolean isRemoteHttp(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        return url.startsWith("http") && !url.startsWith(app.getLocalServerUrl());
    }

    /**
     * The host is compared exactly with the base URL's host, or the default host when none is
     * found; relative URLs have no host and give false.
     */
    public static boolean isManualsHost(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        Uri uri = Uri.parse(url);
        String manualsHost = null;
        String appHost = uri.getHost();
        String baseUrl = app.getBaseUrl();

        if (baseUrl != null) {
            manualsHost = app.getHostFromUrl(baseUrl);
        }

        manualsHost = manualsHost != null ? manualsHost : "content.example";
        return appHost != null && appHost.equals(manualsHost);
    }

    /**
     * Any address without "://" counts as internal, so relative paths do too.
     */
    public static boolean isInternal(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        return url.startsWith(app.getLocalServerUrl()) || !url.contains("://");
    }

    public static boolean isNullOrEmpty(String value) {
        return value ==null || value.isEmpty();
    }

    public static String normalizePath(String path, boolean fixQueryString) {
        // Limpiar el protocolo si lo hay
        String appropiatedPath = path;
        BlinkApp blinkApp = (BlinkApp) BlinkApp.appContext;
        String filePrefix = "file://";
        int filePrefixLength = filePrefix.length();

        if (appropiatedPath.startsWith(filePrefix))
            appropiatedPath = appropiatedPath.substring(filePrefixLength);

        // Eliminar la DIR base de los accesos de disco internos (ficheros offline)
        int protocolIndex = 0;

        // Paths shorter than three characters skip prefix stripping; the data path is removed only
        // once.
        if (appropiatedPath.length() < 3)
        {
        }
        else if (appropiatedPath.startsWith(blinkApp.dataPath))
        {
            // Se borra la base una sola vez
            appropiatedPath = appropiatedPath.substring(blinkApp.dataPath.length());
        }
        else if (appropiatedPath.startsWith("http://") || appropiatedPath.startsWith("https://"))
        {
            int firstSlash = 0;
            int protocolLength = 3;
            protocolIndex = appropiatedPath.indexOf("://");
            firstSlash = appropiatedPath.substring(protocolIndex + protocolLength).indexOf("/");
            appropiatedPath = appropiatedPath.substring(protocolIndex + protocolLength + firstSlash + 1);
        }

        if (!appropiatedPath.isEmpty() && appropiatedPath.length() > 3 &&
                appropiatedPath.substring(0, 3).equals("../")) { //eliminar los ../ del path
            // Only one leading "../" is removed and its slash is kept: "../img/a.png" becomes
            // "/img/a.png".
            appropiatedPath = appropiatedPath.substring(2);
        }

        // Limpiar url de parámetros cuando sea necesario
        if (fixQueryString)
            appropiatedPath = stripFragment(stripQuery(appropiatedPath));

        // Añadir / inicial
        if (!appropiatedPath.isEmpty() && !appropiatedPath.startsWith("/"))
            appropiatedPath = "/" + appropiatedPath;

        // Caso especial: quitamos el ID de usuario de los paths /useruploads/ID/<id>/...
        final String magicIdPath = "/useruploads/ID/";
        int idPathLength = magicIdPath.length();

        if (appropiatedPath.startsWith(magicIdPath))
        {
            // The segment after /useruploads/ID/ is dropped: "/useruploads/ID/abc/r/a.png" becomes
            // "/useruploads/r/a.png".
            String userCoverPath = appropiatedPath.substring(idPathLength);
            int userCoverSlash = userCoverPath.indexOf("/");
            userCoverPath = userCoverPath.substring(userCoverSlash + 1);
            appropiatedPath = "/useruploads/" + userCoverPath;
        }

        // Arreglar dobles barras
        appropiatedPath = appropiatedPath.replaceAll("/+", "/");

        return appropiatedPath;
    }

    // Aplicamos una expresión regular para dejar las rutas sin dobles barras seguidas (salvo tras ':')
    public static String normalizeSlashes(String url) {
        try {
            url = url.replaceAll("([^:])/+", "$1/");
        } catch(ArrayIndexOutOfBoundsException e) {
            BridgeUtils.logError("regular expresion:" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(new CodedException("Regular expression fixUri: " + e.getMessage()));
        } catch(Error e) {
            BridgeUtils.logError("regular expresion error:" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(new CodedException("Regular expression fixUri error: " + e.getMessage()));
        }

        return url;
    }

    // Obtener el nombre del fichero de una url
    public static String getFileName(String url) {
        // Cuts at the first "?" and keeps what follows the last "/": "/a/b.php?x=1" gives "b.php";
        // with no slash the whole string is returned.
        String filename = stripQuery(url);
        int index = filename.lastIndexOf('/');

        if (index != -1)
            filename = filename.substring(index + 1);

        return filename;
    }

    // Eliminar la query string de una url
    public static String stripQuery(String url) {
        int queryStringIndex = url.indexOf("?");
        return queryStringIndex != -1 ? url.substring(0, queryStringIndex) : url;
    }

    // Eliminar el fragmento de una url
    public static String stripFragment(String url) {
        int fragmentIndex = url.indexOf("#");
        return fragmentIndex != -1 ? url.substring(0, fragmentIndex) : url;
    }

    /**
     * The extension is the text after the last dot of the file name, lower-cased, or "" when there
     * is no dot.
     */
    public static String getExtension(String url) {
        String filename = getFileName(url);
        int dot = filename.lastIndexOf('.');
        String extension = "";
        if (dot != -1) {
            extension = filename.substring(dot + 1);
            extension = toLowerCase(extension);
        }

        return extension;
    }
    // Añadir prefijo localhost a la url
    public static String prependHost(String url) {
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        // Returns the data path joined with the query-free normalized path: "/LMS/a.php?x=1" gives
        // the data path plus "/LMS/a.php".
        String cleanUrl = normalizePath(url, true);
        return normalizeSlashes(app.dataPath + cleanUrl);
    }

    public static boolean isUserUpload(String path) {
        // Normalizing first lets full URLs, data-path prefixed paths and /useruploads/ID/<id>/
        // forms all match.
        path = normalizePath(path, false);
        return path.startsWith("/useruploads/");
    }


    public static String toLowerCase(String chain)
    {
        // The English locale avoids locale-specific case rules such as Turkish dotted and dotless
        // i.
        return chain.toLowerCase(Locale.ENGLISH);
    }


}
