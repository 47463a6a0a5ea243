/*
 * Application subclass that, on start, sets up locale, proxy, storage folders, the saved session,
 * a local HTTP server over the data folder, the downloader, logger and bridge, and records a
 * failure in errorCode instead of throwing. The path fields come from one storage root chosen in
 * initPaths and are rebuilt from the session's own root by updatePaths, which also replaces the
 * local server; installUpdate moves content between those two roots. The session object is shared
 * state: getBaseUrl, isLoggedIn and updateSession read it, and deleteContentAsync clears it from a
 * background thread. It also classifies connectivity, shuts the app down through CloseActivity,
 * builds alert dialogs, and exposes native file and key routines.
 */
package com.pelvilio.base.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.CloseActivity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.config.Config;
import com.pelvilio.base.config.AppConfig.ErrorCode;
import com.pelvilio.base.config.AppConfig.NetworkType;
import com.pelvilio.base.config.AppConfig.PlatformType;
import com.pelvilio.base.exceptions.MessageException;
import com.pelvilio.base.helpers.FileSizeFormatter;
import com.pelvilio.base.helpers.LocaleHelper;
import com.pelvilio.base.http.ApiClient;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.structs.ActivityParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpHost;

@SuppressLint("DefaultLocale")
public class BlinkApp extends Application
{
    /**
     * These routines are implemented in the native library loaded by the static block below, so
     * calling any of them before this class has initialized is impossible, and a missing library
     * fails class loading rather than a single call.
     */
    public static native boolean DecryptEncryptFile(byte[] sourceFile, byte[] destFile, byte[] sourceKey, byte[] destKey);
    public static native boolean EncryptFile(byte[] sourceFile, byte[] destFile, byte[] key);
    public static native boolean DecryptFile(byte[] sourceFile, byte[] destFile, byte[] key);
    public static native byte[] DecryptKey(byte[] key);
    public static native byte[] EncryptKey(byte[] key);
    public static native byte[] GenerarKey();
    public static native byte[] DecryptFromFileToData(byte[] filePath, byte[] key);
    public static native boolean Unzip(byte[] sourcePath, byte[] destPath);
    public static native byte[] GetSHA1FromFile(byte[] filePath);
    public static native byte[] GetMD5FromFile(byte[] filePath);

    static {
        System.loadLibrary("PelvilioCmake");
    }



    /**
     * Set in onCreate before initApp runs, because initApp and the static getProxyHost read it;
     * until then it is null.
     */
    static public Context appContext;
    public ApiClient localServer;
    public LocaleHelper localeHelper;
    /**
     * Volatile because deleteContentAsync sets it to null on its own thread while UI code reads
     * it.
     */
    public volatile ActivityParams session = null;

    /**
     * Every path below except storageRoot ends in a slash, so callers append file names directly;
     * initPaths sets them first and updatePaths replaces them.
     */
    public String storageRoot = null;
    public String dataPath = null;
    public String downloadsPath = null;
    public String unzipPath = null;
    public String tmpFilesPath = null;
    public String tmpPath = null;
    public String filesPath = null;
    public String browserCachePath = null;

    public HttpHost proxyHost = null;
    public String overrideBaseUrl = null;

    public PlatformType appType = PlatformType.androidapp;
    /**
     * Holds the last initialization failure; initApp, initLocalServer and createNomediaFile set it
     * instead of propagating exceptions, so startup continues and callers check this value.
     */
    public ErrorCode errorCode = ErrorCode.NO_ERROR;
    public Activity currentActivity = null;

    @Override
    public void attachBaseContext(Context base) {
        // The locale is applied to the base context before super so that resources resolved
        // through this Application use the chosen language.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
        MultiDex.install(this);
    }

    public static void closeAppFor(BlinkApp blink, Activity activity) {
        blink.closeApp(activity);
    }

    /**
     * Takes the first non-empty segment of the primary external storage path as the parent, e.g.
     * "/storage/emulated/0" gives "/storage", then returns the first child that is not that
     * primary path and either contains "sdcard" (case-insensitive) or, on Lollipop and later, is
     * reported removable. Returns null when nothing matches or the parent cannot be listed.
     */
    public static String getExternalSdCardPath()
    {
        //Ruta de la tarjeta SD
        String path = "/"; //El primer directorio es /

        //Directorio raíz
        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        String[] folders = externalStorageDirectory.split("/"); //El primer elemento es inútil

        //Cogemos el primer path válido (carpeta)
        for (String folder : folders)
        {
            if(folder.trim().length() > 0)
            {
                path = "/" + folder;
                break;
            }
        }

        //Comprobar si hay más si lo hay nos quedamos con la primera que no contenga el nombre del directorio principal
        File directory = new File(path);
        if (directory.exists()) {
            File[] files = directory.listFiles();

            if(files == null) {
                return null;
            }

            for (File dirFile : files)
            {
                String filePath = dirFile.getAbsolutePath();

                //nos quedamos con la primera no sea path principal
                if (!filePath.equals(externalStorageDirectory))
                {
                    if (filePath.toLowerCase().contains("sdcard"))
                    {
                        return filePath;
                    }
                    else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // isExternalStorageRemovable throws for paths it does not
                                // recognise as storage volumes; the exception is logged and the
                                // scan moves on to the next child.
                                if (Environment.isExternalStorageRemovable(dirFile))
                                {
                                    return filePath;
                                }
                            } catch (RuntimeException exc) {
                                BridgeUtils.logVerbose("RuntimeException: " + exc);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public static HttpHost getProxyHost()
    {
        // Relies on appContext being this Application, which holds once onCreate has run; earlier
        // calls fail with a null appContext.
        return ((BlinkApp) BlinkApp.appContext).proxyHost;
    }

    public boolean isLoggedIn()
    {
        // True only when a session exists and its mode equals 3.
        return session != null && session.mode == 3;
    }

    /** Whether the external files folder is mounted and writable. */
    public boolean isStorageAvailable()
    {
        File dir = getExternalFilesDir(null);
        return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)) && dir.canWrite();
    }

    public void deleteLocalFiles()
    {
        // Only the unzip, downloads and tmpFiles folders are cleared here; the data and tmp
        // folders are left for deleteContentAsync to clear.
        BridgeUtils.clearDirectory(new File(unzipPath));
        BridgeUtils.clearDirectory(new File(downloadsPath));
        BridgeUtils.clearDirectory(new File(tmpFilesPath));
    }

    /**
     * Reads the framework's private ActivityThread.mActivities map by reflection and returns the
     * first record whose paused flag is false. A null map returns null, but an empty map or no
     * unpaused record throws, and any reflection failure is rethrown as RuntimeException.
     */
    public Activity getCurrentActivity(){
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            ArrayMap<Object, Object> activities = (ArrayMap<Object, Object>) activitiesField.get(activityThread);
            if(activities == null)
                return null;

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        throw new RuntimeException("Didn't find the running activity");
    }

    public String getLocalServerUrl()
    {
        return "http://127.0.0.1:" + getLocalServerPort();
    }

    public int getLocalServerPort()
    {
        // Returns 0 when the server was never created, for example when initLocalServer failed, so
        // getLocalServerUrl then yields port 0.
        return (localServer == null) ? 0 : localServer.getPort();
    }

    public String getBaseUrl()
    {
        // An override wins over session.urlLocal, and null means neither is set.
        if(overrideBaseUrl != null)
        {
            return overrideBaseUrl;
        }
        else if(session != null && session.urlLocal != null)
        {
            return session.urlLocal;
        }
        return null;
    }

    /**
     * Order matters: paths must exist before the .nomedia file, the session must load before its
     * storageRoot is defaulted, and initPaths must set dataPath before initLocalServer. The first
     * exception skips every later step, is logged, and leaves errorCode as UNKNOWN.
     */
    public void initApp()
    {
        try
        {
            BridgeUtils.logInfo("Initializing initBlinkApp");

            localeHelper = new LocaleHelper();
            "demoipad%lang%@mail.example".replace("%lang%", LocaleHelper.stripCountry(LocaleHelper.getLocaleCode()));

            //Configurar Proxy... antes del webview
            loadProxySettings();

            //Activamos webview debugging
            WebView webView = new WebView(this);
            webView.setEnabled(true);
            if (Config.DEBUG)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            //Inicializar paths
            initPaths();

            //Inicializar bridge (incluyendo bridge logic)
            BridgeUtils.initialize();
            //Creamos el fichero .nomedia
            createNomediaFile();

            //Cargamos la sesion
            session = BridgeUtils.loadSession();
            // Applies the saved session's language over the device locale.
            if(session != null)
            {
                LocaleHelper.setLocale(session.language);
            }

            // The returned type is discarded here.
            getConnectionType();

            //Actualizamos paths en base a la sesión si tenemos locale (sdcard)
            if (session != null) {
                // Only a session without a storage root gets one: the external files folder, or
                // internal files when external storage is unavailable; it is saved at once so
                // later starts reuse it.
                if(session.storageRoot == null)
                {
                    String defaultLocalData = (this.getExternalFilesDir(null) == null) ?
                            this.getFilesDir().getAbsolutePath() : this.getExternalFilesDir(null).getAbsolutePath();
                    session.storageRoot = defaultLocalData;

                    BridgeUtils.saveSession();
                }
            }
            //Iniciamos local server
            initLocalServer();

            //Download manager initialization
            DownloadManager.getInstance().init();

            //Creamos el logger
            BridgeUtils.initLogger(this);

            if (session != null) {
                // Logs an event keyed on the user id of the loaded session.
                BridgeUtils.logEvent(session.userId);
            }

            //Initialization bridge
            BridgeUtils.createBridge().onInitialize();

            //Clear WebView Cookies
            CookieManager.getInstance().removeAllCookie();
            //Detect Chromebook
            PackageManager manager = BlinkApp.appContext.getPackageManager();

            // A device counts as a Chromebook when it reports the ARC management feature, or when
            // both its brand and manufacturer contain "chromium".
            boolean is_android_runtime_chrome = manager.hasSystemFeature("org.chromium.arc.device_management");
            boolean is_chromebook = Build.BRAND.contains("chromium") && Build.MANUFACTURER.contains("chromium");
            appType = is_android_runtime_chrome || is_chromebook ? PlatformType.chromebook : PlatformType.androidapp;
        }
        catch (Exception ex)
        {
            BridgeUtils.logError("Initializing the app:" + ex.getMessage());
            errorCode = ErrorCode.UNKNOWN;
        }
    }


    public boolean isOnline()
    {
        // ROAMING and OFFLINE both count as not online, so a roaming cellular link makes this
        // return false.
        NetworkType type = getConnectionType();
        return type == NetworkType.WIFI || type == NetworkType.MOBILE || type == NetworkType.ETHERNET;
    }

    public final void loadProxySettings()
    {
        String s = Settings.Secure.getString(getContentResolver(), "http_proxy");
        if(s != null && s.contains(":"))
        {
            String[] proxy_data = s.split(":");
            //Puerto correcto
            if(proxy_data.length == 2)
            {
                try {

                    proxyHost = new HttpHost(proxy_data[0], Integer.parseInt(proxy_data[1]));
                }
                catch (Exception ex){
                    BridgeUtils.logException(ex,"Proxy '" + s + "' incorrecto", true);
                }
            }
            else
            {
                BridgeUtils.logException(new Exception("Proxy '" + s + "' incorrecto"), null, true);
            }
        }
    }

    public final void initLocalServer()
    {
        try
        {
            // The server is rooted at dataPath, so initPaths must run first; an IOException leaves
            // localServer null and sets LOCAL_WEBSERVER_INIT.
            localServer = new ApiClient(new File(dataPath));
        }
        catch (IOException ex)
        {
            BridgeUtils.logError("Initializing local server:" + ex.getMessage());
            errorCode = ErrorCode.LOCAL_WEBSERVER_INIT;
        }

    }

    /**
     * This moves content from session.storageRoot to the app's storageRoot. The source is cleared
     * only after the whole copy succeeds. On a copy error or too little space, the destination is
     * wiped and the paths are rebuilt from session.storageRoot.
     */
    public final void installUpdate() throws IOException, MessageException
    {
        boolean errors = false;
        boolean enoughSpace = true;
        File fromFolder = new File(session.storageRoot);
        File toFolder = new File(storageRoot);

        if(hasEnoughSpace(fromFolder, toFolder))
        {
            try
            {
                BridgeUtils.copyRecursive(fromFolder, toFolder);
                BridgeUtils.clearDirectory(fromFolder);
                errors = false;
            }
            catch (Exception ex)
            {
                errors = true;
            }
        }
        else
        {
            enoughSpace = false;
        }

        // Either failure wipes the destination and rebuilds paths; a copy error then takes
        // precedence over a space shortage when choosing which exception to throw.
        if (errors || !enoughSpace)
        {
            cleanupFile(toFolder);
        }
        if (errors)
        {
            throw new IOException();
        }
        else if (!enoughSpace)
        {
            // The message carries the formatted size of the content still in the source folder,
            // i.e. how much space the move needed.
            throw new MessageException(FileSizeFormatter.getInstance().formatSize(BridgeUtils.folderSize(fromFolder)));
        }
    }

    /**
     * Logs source size and destination free space, then compares them; free space is available
     * blocks times block size, e.g. 1,000 blocks of 4,096 bytes give 4,096,000 bytes. The source
     * must be strictly smaller, so a 4,096,000-byte source returns false.
     */
    public final boolean hasEnoughSpace(File fromFolder, File toFolder)
    {
        StringBuilder log = new StringBuilder();
        log.append("Espacio origen ");
        log.append(fromFolder.getAbsolutePath());
        log.append(": ");
        log.append(BridgeUtils.folderSize(fromFolder));
        log.append(" bytes\n");

        log.append("Espacio destino ");
        log.append(toFolder.getAbsolutePath());
        log.append(": ");
        StatFs stat = new StatFs(toFolder.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long free_space = availableBlocks * blockSize;

        log.append(free_space);
        log.append(" bytes");
        BridgeUtils.logInfo(log.toString());

        long sourceSize = BridgeUtils.folderSize(fromFolder);
        long space = 0;
        StatFs targetStat = new StatFs(toFolder.getAbsolutePath());
        long targetBlockSize = targetStat.getBlockSizeLong();
        long targetAvailableBlocks = targetStat.getAvailableBlocksLong();
        space = targetAvailableBlocks * targetBlockSize;

        return sourceSize < space;
    }

    /**
     * Clears the folder and then points every path and the local server back at
     * session.storageRoot; an IOException from restarting the server is only printed.
     */
    public final void cleanupFile(File toFolder)
    {
        BridgeUtils.clearDirectory(toFolder);
        try
        {
            updatePaths();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void createNomediaFile()
    {
        // Uses storageRoot, so initPaths must have run; an existing file is left untouched, and a
        // failure to create it sets CREATING_NOMEDIA.
        File file = new File(storageRoot + "/.nomedia");
        if(!file.exists())
        {
            try
            {
                new FileOutputStream(file).close();
            }
            catch (IOException ex)
            {
                BridgeUtils.logException(ex, "creating nomedia file", true);
                errorCode = ErrorCode.CREATING_NOMEDIA;
            }
        }

    }

    public final void initPaths()
    {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback, as in initApp.
        String local_folder = (this.getExternalFilesDir(null) == null) ?
                this.getFilesDir().getAbsolutePath() : this.getExternalFilesDir(null).getAbsolutePath();

        // Keeps the part of the local folder from "/Android" on and prefixes it with the SD card
        // path; for "/storage/emulated/0/Android/data/x/files" the suffix is
        // "/Android/data/x/files". If "/Android" is absent, indexOf gives -1, Math.max makes it 0,
        // and the whole path is kept.
        String asec_folder = getExternalSdCardPath() + local_folder.substring(Math.max(0, local_folder.indexOf("/Android")));

        // The SD card location is used only when the installed package path contains "asec";
        // otherwise the app's own files folder is the root.
        storageRoot = (this.getPackageResourcePath().contains("asec")) ? asec_folder : local_folder;

        // The browser cache is placed under internal files, not storageRoot, so it stays put when
        // the storage root changes.
        filesPath = this.getFilesDir().getAbsolutePath() + "/";
        dataPath = storageRoot + "/data/";

        downloadsPath = storageRoot + "/downloads/";
        unzipPath = storageRoot + "/unzip/";
        tmpFilesPath = storageRoot + "/tmpFiles/";
        tmpPath = storageRoot + "/tmp/";

        browserCachePath = filesPath + "browserCache/";


        //Creamos las rutas si no existen
        File path = new File(dataPath);
        // mkdirs results are ignored, so a folder that cannot be created shows up only when it is
        // used.
        path.mkdirs();

        path = new File(downloadsPath);
        path.mkdirs();

        path = new File(unzipPath);
        path.mkdirs();

        path = new File(tmpFilesPath);
        path.mkdirs();

        path = new File(tmpPath);
        path.mkdirs();

        path = new File(browserCachePath);
        path.mkdirs();
    }

    /**
     * Stops the current server before repointing the paths and builds a new ApiClient on the new
     * dataPath; unlike initPaths it creates no folders, and it needs both localServer and session
     * to be non-null.
     */
    public final void updatePaths() throws IOException {
        localServer.stop();
        storageRoot = session.storageRoot;
        filesPath = this.getFilesDir().getAbsolutePath() + "/";
        dataPath = storageRoot + "/data/";

        downloadsPath = storageRoot + "/downloads/";
        unzipPath = storageRoot + "/unzip/";
        tmpFilesPath = storageRoot + "/tmpFiles/";
        tmpPath = storageRoot + "/tmp/";

        browserCachePath = filesPath + "browserCache/";

        localServer = new ApiClient(new File(dataPath));
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen locale after a system configuration change, which would
        // otherwise reset resources to the device language.
        LocaleHelper.updateResources(this, LocaleHelper.applyLocale(this));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        appContext = this.getApplicationContext();

        initApp();

        "demoipad%lang%@mail.example".replace("%lang%", LocaleHelper.stripCountry(LocaleHelper.getLocaleCode()));


        // Reset badge count
        setBadgeCount(0);

    }


    @SuppressLint("MissingPermission")
    public final NetworkType getConnectionType() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On Marshmallow and later the active network's capabilities decide; Wi-Fi wins first, any
        // non-Wi-Fi network lacking NOT_ROAMING reports ROAMING before cellular or ethernet is
        // checked, and anything unmatched is OFFLINE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivity.getActiveNetwork();
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
            if (capabilities == null) {
                return NetworkType.OFFLINE;
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetworkType.WIFI;
            }
            else if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                return NetworkType.ROAMING;
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NetworkType.MOBILE;
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return NetworkType.ETHERNET;
            }
            else {
                return NetworkType.OFFLINE;
            }

        } else {
            // Older APIs use NetworkInfo: a connected Wi-Fi active network, then a connected
            // roaming active network, then connected mobile, then connected ethernet; all failures
            // fall through to OFFLINE.
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

            if (activeNetwork != null
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                    && activeNetwork.isConnected()) {
                return NetworkType.WIFI;
            }
            else if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isRoaming()) {
                return NetworkType.ROAMING;
            }
            else {
                NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile != null && mobile.isConnected()) {
                    return NetworkType.MOBILE;
                }
                else {
                    NetworkInfo ethernet = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    if (ethernet != null && ethernet.isConnected()) {
                        return NetworkType.ETHERNET;
                    }
                }
            }
        }
        return NetworkType.OFFLINE;
    }

    public final void closeApp(Activity activity)
    {
        if (localServer != null) {
            localServer.stop();
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Intent para lanzar la actividad que muestra un mensaje de salida y cierra la aplicacion
        Intent closeApp = new Intent(activity, CloseActivity.class);
        // NEW_TASK lets the Application context start the activity, and CLEAR_TOP removes
        // activities above CloseActivity if it is already in the task.
        closeApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(closeApp);
        activity.finish();
    }

    /**
     * Returns false and changes nothing when the user id differs. Otherwise it copies the listed
     * fields onto the existing session object, so code holding that object sees the new values,
     * and fields not listed, such as urlLocal, keep their current values; the result is then
     * saved. Requires this.session to be non-null.
     */
    public boolean updateSession(ActivityParams session) {
        if(this.session.userId != session.userId)
            return false;

        ActivityParams current = this.session;
        current.token = session.token;
        current.mode = session.mode;
        current.userName = session.userName;
        current.email = session.email;
        current.firstName = session.firstName;
        current.lastName = session.lastName;
        current.role = session.role;
        current.schoolId = session.schoolId;
        current.lastUpdateLms = session.lastUpdateLms;
        current.language = session.language;
        current.country = session.country;
        current.avatar = session.avatar;
        current.courseScope = session.courseScope;
        current.offline = session.offline;
        current.storageRoot = session.storageRoot;
        current.items = session.items;
        current.updateInterval = session.updateInterval;
        current.homePath = session.homePath;
        current.logMode = session.logMode;
        current.domain = session.domain;
        BridgeUtils.saveSession();
        return true;
    }

    public void deleteContentAsync(Context context, Runnable onFinished)
    {
        final ProgressDialog dialog = ProgressDialog.show(context, "", getString(StringResources.downloader_progress_label_4), true);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ContentUpdater updater = ContentUpdater.getInstance();
                // The updater is stopped before local changes are uploaded and the session is
                // cleared, so it cannot write into folders that are being deleted.
                updater.stopThread();

                try {
                    ContentUpdater.getInstance().uploadLocalChanges();
                } catch (Exception e) {
                    // An upload failure is logged and deletion still proceeds, so unsent local
                    // changes are lost.
                    BridgeUtils.logException(e, "Error deleteOfflineContent()", true);
                }

                BridgeUtils.clearSession();
                session = null;

                BridgeUtils.clearDirectory(new File(dataPath));
                deleteLocalFiles();

                BridgeUtils.clearDirectory(new File(tmpPath));

                BridgeUtils.clearFolder(new File(browserCachePath), true);

                dialog.dismiss();
                if(onFinished != null) {
                    // The callback runs on this background thread, not on the UI thread.
                    onFinished.run();
                }
            }
        }, "DeleteContent").start();
    }

    /**
     * Wraps the plain text as a Spannable; any exception while building the dialog is logged and
     * null is returned.
     */
    static public Dialog showAlertDialog(Context context, String title, String msg, String okLabel, View.OnClickListener okListener, String cancelLabel, View.OnClickListener cancelListener)
    {
        Dialog result = null;

        try {
            Spannable text = new SpannableString(msg);
            result = showAlertDialogSpannable(context, title, text, okLabel, okListener, cancelLabel, cancelListener);
        } catch (Exception e) {
            BridgeUtils.logException(e, "Error al mostrar diálogo", true);
        }

        return result;
    }

    static public Dialog showAlertDialogSpannable(Context context, String title, Spannable msg, String okLabel, View.OnClickListener okListener, String cancelLabel, View.OnClickListener cancelListener) {

        final Dialog dialog = new Dialog(context, StyleRes.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(LayoutRes.alert_dialog, null);

        TextView titleView = (TextView) alertDialogView.findViewById(ViewIds.alert_dialog_title);

        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView msgView = (TextView) alertDialogView.findViewById(ViewIds.alert_dialog_msg);
        msgView.setText(msg);

        Button okButton = (Button) alertDialogView.findViewById(ViewIds.alert_dialog_ok_btn);
        Button cancelButton = (Button) alertDialogView.findViewById(ViewIds.alert_dialog_cancel_btn);

        // A null label hides that button and sets the button group's weight sum to 1 so the
        // remaining button fills its share; e.g. only an OK label leaves a single OK button with
        // both side margins visible.
        if (okLabel != null) {
            okButton.setText(okLabel);
            okButton.setOnClickListener(okListener);
        } else {
            okButton.setVisibility(View.GONE);
            LinearLayout btnGroup = (LinearLayout) alertDialogView.findViewById(ViewIds.alert_dialog_btn_group);
            btnGroup.setWeightSum(1f);
        }

        if (cancelLabel != null) {
            cancelButton.setText(cancelLabel);
            cancelButton.setOnClickListener(cancelListener);
        } else {
            cancelButton.setVisibility(View.GONE);
            LinearLayout btnGroup = (LinearLayout) alertDialogView.findViewById(ViewIds.alert_dialog_btn_group);
            btnGroup.setWeightSum(1f);
        }

        // With two buttons the side margin views are hidden so the buttons take the full width.
        if (okLabel != null && cancelLabel != null) {
            alertDialogView.findViewById(ViewIds.alert_dialog_left_margin).setVisibility(View.GONE);
            alertDialogView.findViewById(ViewIds.alert_dialog_right_margin).setVisibility(View.GONE);
        }

        dialog.setContentView(alertDialogView);
        dialog.show();

        return dialog;
    }


    public void confirmLogout(final Activity activity)
    {
        ContentUpdater updater = ContentUpdater.getInstance();
        // While the updater runs it is stopped off the UI thread behind a progress dialog before
        // closing; this path does not call HttpTask.cancelAll, unlike the idle path below.
        if(updater.isRunning())
        {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", getString(StringResources.please_wait), true);
            final Activity act = activity;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentUpdater updater = ContentUpdater.getInstance();
                    updater.stopThread();
                    progressDialog.dismiss();
                    BlinkApp.closeAppFor(BlinkApp.this, act);
                }
            }).start();
        }
        else
        {
            HttpTask.cancelAll();
            closeApp(activity);
        }
    }

    public void setBadgeCount(int Count) {
        // Uses the application context so the badge can be set from onCreate without an activity.
        ShortcutBadger.applyCount(BlinkApp.appContext, Count);
    }

    public String getHostFromUrl(String url)
    {
        URI uri = null;
        try
        {
            uri = new URI(url);
        }
        catch (URISyntaxException ex)
        {
            BridgeUtils.logException(ex,"Url '" + url + "' incorrecta", true);
            return null;
        }
        // Returns null for a string that fails URI parsing, and URI.getHost also gives null for
        // URIs without a host part, such as relative paths.
        return uri.getHost();
    }


}
