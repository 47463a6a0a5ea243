/*
 * Static helpers for the base app: level-gated logging to Android Log plus an AppLogger for
 * recorded exceptions, file copy, read, write, delete and download routines, index checks with
 * message formatting, and moving the session between ActivityParams and LocalStore. Shared state
 * sits in three static fields: initialize() fills app and store, and initLogger() fills logger.
 * saveSession, loadSession and clearSession dereference store without null checks, and saveSession
 * also dereferences app, so initialize() must run first. Paths accepted by
 * AppHelper.isEncryptedPath go through BlinkApp's encrypt and decrypt calls with the session's
 * decryptKey(); other paths use plain streams.
 */
package com.pelvilio.base.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.FeatureConfig;
import com.pelvilio.base.db.LocalStore;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.log.CrashlyticsLogger;
import com.pelvilio.base.log.AppLogger;
import com.pelvilio.base.log.NoOpLogger;
import com.pelvilio.base.structs.ActivityParams;
import com.pelvilio.base.structs.IntPair;
import com.pelvilio.base.structs.NavItem;
import com.google.android.gms.internal.measurement.b2;
import com.google.android.gms.internal.measurement.c2;
import com.google.android.gms.internal.measurement.d2;
import com.google.android.gms.internal.vision.f0;
import com.google.android.gms.internal.vision.g0;
import com.google.android.gms.internal.vision.i0;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

@SuppressWarnings("all")
public class BridgeUtils {
    /**
     * Null until initialize(); the session methods replace or fill its userData, tabs, documents
     * and params maps and then call the matching save method.
     */
    public static LocalStore store = null;
    /**
     * Set by initLogger; logException skips remote recording while it is null, but logEvent calls
     * it unconditionally.
     */
    public static AppLogger logger;
    /**
     * Set by initialize(); saveSession reads the live session from it.
     */
    public static BlinkApp app = null;

    /**
     * FeatureConfig.offlineSupport alone picks the implementation: false gives a NoOpLogger, true
     * a CrashlyticsLogger.
     */
    public static void initLogger(Context context) {
        if (!FeatureConfig.offlineSupport) {
            logger = new NoOpLogger();
        } else {
            logger = new CrashlyticsLogger();
        }
    }
    /**
     * True for the same reference, which includes both null, or when a is non-null and
     * a.equals(b); a null a with a non-null b is false without calling b.equals.
     */
    public static boolean equal(@NullableDecl Object a, @NullableDecl Object b) {
        return a == b || (a != null && a.equals(b));
    }
    /**
     * Walks ori depth-first, creating each directory under dest and copying each file in 1024-byte
     * chunks. If a directory cannot be listed, the method logs the failure and returns without
     * copying that subtree.
     */
    public static void copyRecursive(File ori, File dest) throws IOException {
        if (ori.isDirectory()) {

            if (!dest.exists()) {
                dest.mkdirs();
            }

            String[] children = ori.list();
            if (children == null) {
                logError("error listing folder " + ori.getAbsolutePath());
                return;
            } else {
                for (String child : children) {
                    File oChild = new File(ori, child);
                    File dChild = new File(dest, child);
                    copyRecursive(oChild, dChild);
                }
            }

            ori.delete();

        } else {
            // An existing file at dest is removed first; File.delete fails on a non-empty
            // directory, so in that case the check below sends the copy inside that directory
            // under ori's name.
            if (dest.exists()) {
                dest.delete();
            }
            if (dest.isDirectory()) {
                dest.mkdirs();
                dest = new File(dest, ori.getName());
            }

            // The input is opened before the try, so failing to open it throws with nothing to
            // close; once it is open, the finally closes both streams even if opening dest fails.
            InputStream fileInput = new FileInputStream(ori);
            OutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = fileInput.read(buf)) >= 0) {
                    fileOut.write(buf, 0, bytesRead);
                }
            } finally {
                closeQuietly(fileInput);
                closeQuietly(fileOut);
            }
        }
    }
    /**
     * All five log methods write under the tag "BDebug" and print only when isLevelEnabled accepts
     * their level.
     */
    public static void  logError(String message){
        if (isLevelEnabled(AppConfig.LogLevel.ERROR)) {
            Log.e("BDebug", message);
        }
    }
    public static void  logDebug(String message){
        if (isLevelEnabled(AppConfig.LogLevel.DEBUG)) {
            Log.d("BDebug", message);
        }
    }
    public static void  logVerbose(String message){
        if (isLevelEnabled(AppConfig.LogLevel.VERBOSE)) {
            Log.v("BDebug", message);
        }
    }
    public static void  logWarning(String message){
        if (isLevelEnabled(AppConfig.LogLevel.WARNING)) {
            Log.w("BDebug", message);
        }
    }
    public static void  logInfo(String message){
        if (isLevelEnabled(AppConfig.LogLevel.INFO)) {
            Log.i("BDebug", message);
        }
    }
    /**
     * A level prints when its ordinal is at or below the ordinal of the configured
     * AppConfig.logLevel. For example, with logLevel at ordinal 2, levels at ordinals 0, 1 and 2
     * print and those at 3 or more do not, so the enum's declaration order sets the threshold.
     */
    public static boolean isLevelEnabled(AppConfig.LogLevel level) {
        return level.ordinal() <= AppConfig.logLevel.ordinal();
    }
    /**
     * Encrypted paths are decrypted in one call that takes the path bytes and the session key;
     * plain files are read in 1 KB chunks. Both results become a String in the platform default
     * charset.
     */
    public static String readFileText(String filePath) throws IOException {
        if (AppHelper.isEncryptedPath(filePath))
            return new String(BlinkApp.DecryptFromFileToData(filePath.getBytes(),
                    ((BlinkApp)BlinkApp.appContext).session.decryptKey()));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (InputStream is = new FileInputStream(filePath)) {
            byte[] buf = new byte[1024];
            int n = 0;

            while ((n = is.read(buf)) >= 0) {
                baos.write(buf, 0, n);
            }
        }

        baos.close();
        // Decodes the collected bytes with the platform default charset.
        return baos.toString();
    }
    /**
     * Local output and remote recording are independent. The ERROR level gates the warning line
     * and the stack trace. showAlert, with a non-null logger, decides whether the message and
     * exception text are stored as custom keys and the exception is recorded; nothing here shows
     * UI. A null errorMessage is stored as "".
     */
    public static void logException(Exception e, String errorMessage, boolean showAlert) {
        if(isLevelEnabled(AppConfig.LogLevel.ERROR)) {
            if (errorMessage != null) logWarning(errorMessage);
            e.printStackTrace();
        }
        if(showAlert && logger != null) {
            if(errorMessage == null)
                errorMessage = "";
            logger.setCustomKey("latest.error.message", errorMessage);
            logger.setCustomKey("latest.exception.message", e.getMessage());
            logger.recordException(e);
        }
    }
    /**
     * Passes code to logger.setUserId; this throws NullPointerException if initLogger has not run.
     */
    public static void logEvent(int code) {
        logger.setUserId(code);
    }
    /**
     * Replaces each "%s" in order with the text of the next argument, and appends leftover
     * arguments in square brackets. Example: ("%s (%s)", "index", 5, 9) gives "index (5)" from the
     * two placeholders, then " [9]", so "index (5) [9]". If there are fewer arguments than
     * placeholders, the extra "%s" stay as written. A null template becomes "null", and an
     * explicit null array throws NullPointerException at length.
     */
    public static String lenientFormat(
            @NullableDecl String str, @NullableDecl Object... argOjb) {
        str = String.valueOf(str);
        if (argOjb.length == 0) {
            return str;
        }

        // the arguments are converted in place
        Object[] args = argOjb;
        for (int idx = 0; idx < argOjb.length; idx++) {
            Object origObj = argOjb[idx];
            String objStr = null;

                // If an argument's toString throws, the exception is logged as a warning and the
                // argument shows as "<ClassName@hexIdentity threw ExceptionClass>" instead of the
                // whole call failing.
                try {
                    objStr = String.valueOf(origObj);
                } catch (Exception e) {
                    String objectToString =
                            origObj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(origObj));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(
                                    Level.WARNING,
                                    "com.google.common.base.Strings",
                                    "lenientToString",
                                    "Exception during lenientFormat for " + objectToString,
                                    e);
                    objStr = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            // String.valueOf gives null only when an argument's toString itself returns null; that
            // case also prints "null".
            objStr = (objStr == null ? "null" : objStr);
            args[idx] = objStr;

        }


        // Sizes the buffer at the template length plus 16 characters per argument, so short
        // arguments usually avoid regrowth.
        StringBuilder builder = new StringBuilder(str.length() + (16 * args.length));
        int argIdx = 0;

        int templateStart = 0;

        while (argIdx < args.length) {
            // The search runs over the template, not over the output, so an argument that contains
            // "%s" is never expanded again.
            int placeholderStart = str.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(str, templateStart, placeholderStart);
            builder.append(args[argIdx++]);
            templateStart = placeholderStart + 2;
        }
        // Copies the rest of the template after the last used placeholder, including any "%s" that
        // had no argument.
        builder.append(str, templateStart, str.length());

        // if we run out of placeholders, append the extra args in square braces
        if (argIdx < args.length) {
            builder.append(" [");
            builder.append(args[argIdx++]);
            while (argIdx < args.length) {
                builder.append(", ");
                builder.append(args[argIdx++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
    /**
     * Accepts 0 <= index < size and returns index. A negative index is reported whatever the size;
     * a non-negative index with a negative size throws IllegalArgumentException. Example: index 5,
     * size 5 throws IndexOutOfBoundsException "index (5) must be less than size (5)".
     */
    public static int checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            message = lenientFormat("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
        } else {
            message = lenientFormat("%s (%s) must not be negative", new Object[]{"index", Integer.valueOf(index)});
        }
        throw new IndexOutOfBoundsException(message);
    }
    /**
     * Position indexes may equal size (0..size inclusive). Example: size 5 accepts 5, but 6 fails
     * with "index (6) must not be greater than size (5)".
     */
    public static int checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(index, size, "index"));
        }
        return index;
    }
    /**
     * The negative-index check comes before the size check, so index -1 with size -3 yields a
     * message rather than IllegalArgumentException.
     */
    public static String badPositionIndex(int index, int size, @NullableDecl String desc) {
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", new Object[]{desc, Integer.valueOf(index)});
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return lenientFormat("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
    }
    /**
     * Requires 0 <= start <= end <= size. The message blames start first, then end, and only when
     * both lie within bounds blames the order. Example: start 3, end 2, size 5 gives "end index
     * (2) must not be less than start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start < 0 || start > size) {
                message = badPositionIndex(start, size, "start index");
            } else if (end < 0 || end > size) {
                message = badPositionIndex(end, size, "end index");
            } else {
                message = lenientFormat("end index (%s) must not be less than start index (%s)",
                        new Object[]{Integer.valueOf(end), Integer.valueOf(start)});
            }
            throw new IndexOutOfBoundsException(message);
        }
    }
    /**
     * Removes all WebView cookies, then replaces user data, tabs, documents and params in store
     * with empty collections, saving each one. It returns true on every path that does not throw.
     */
    public static boolean clearSession() {
        CookieManager.getInstance().removeAllCookie();
        LocalStore db = store;


        db.userData = new HashMap<String, Object>();
        db.saveUser();

        db.tabs = new ArrayList<HashMap<String, Object>>();
        db.saveTabs();

        db.documents = new ArrayList<HashMap<String, Object>>();
        db.saveDocs();

        db.params = new HashMap<String, String>();
        db.saveParams();

        return true;
    }

    /**
     * Passing true makes clearFolder recreate the folder afterwards, so the caller ends up with an
     * empty directory at that path.
     */
    public static void clearDirectory(File file) {
        clearFolder(file,true);
    }
    /**
     * Deletes contents depth-first, then the folder itself. Nested calls pass false, so subfolders
     * are not recreated. When deleteMainFolder is true, mkdirs runs whether or not the folder
     * existed before.
     */
    public static void clearFolder(File folder, boolean deleteMainFolder) {
        if (folder.isDirectory() && folder.exists()) {
            String[] files = folder.list();
            for (int i = 0; i < files.length; i++) {
                // Thread.interrupted clears the flag, so it is set again; callers up the recursion
                // see it on their own next check and stop too. After an interrupt, part of the
                // tree stays and the top folder is not recreated.
                if (Thread.interrupted()) { // We've been interrupted: no more deleting.
                    Thread.currentThread().interrupt();
                    return;
                }
                File fichero = new File(folder, files[i]);
                if (fichero.isDirectory()) {
                    clearFolder(fichero, false);
                } else {
                    fichero.delete();
                }
            }
            folder.delete();
        }
        if (deleteMainFolder)
            folder.mkdirs();
    }

    /**
     * Copies every session field into store.userData under the fixed keys loadSession reads,
     * rebuilds the tabs table from session.items, and merges session.extras into store.params.
     * userData is updated in place, not reset, and documents are not written. Always returns true
     * when nothing throws.
     */
    public static boolean saveSession() {
        LocalStore db = store;
        ActivityParams param = app.session;

        // loadSession never reads this key.
        db.userData.put("version", 1);
        db.userData.put("id", param.userId);
        db.userData.put("token", param.token);
        db.userData.put("mode", param.mode);
        db.userData.put("mode_expiration", param.modeExpiration);
        db.userData.put("mode_expiration_period", param.modeExpirationPeriod);
        db.userData.put("home_path", param.homePath);
        // The scope is stored as an ordinal and loadSession indexes CourseScope.values() with it,
        // so reordering that enum changes which scope is restored.
        db.userData.put("scope", param.courseScope.ordinal());
        db.userData.put("key", param.key);
        db.userData.put("last_update", param.lastUpdate);
        db.userData.put("timeInterval", param.updateInterval);
        db.userData.put("update_execution_time", param.updateExecutionTime);
        db.userData.put("last_syncro", param.lastSync);
        db.userData.put("new_messages", param.newMessages);
        db.userData.put("domain", param.domain);
        db.userData.put("last_update_lms", param.lastUpdateLms);
        db.userData.put("maxium_size_over_3g", param.maxSizeOver3g);
        db.userData.put("lang", param.language);
        db.userData.put("allowExitButton", param.allowExitButton);
        db.userData.put("isResponsive", param.isResponsive);
        db.userData.put("downloadsZipsTime", param.downloadsZipsTime);
        db.userData.put("logMode", param.logMode);
        db.userData.put("urlLocal", param.urlLocal);
        db.userData.put("resources_cdn_prefix",param.resourcesCdnPrefix);
        db.userData.put("baseFolder",param.storageRoot);

        db.saveUser();

        //Tabs Table
        ArrayList<NavItem> tabs = param.items;

        // The tabs table is rebuilt in full, so items no longer in the session drop out of the
        // store.
        db.tabs = new ArrayList<HashMap<String, Object>>();
        for (NavItem tab : tabs) {

            HashMap<String, Object> tabData = new HashMap<String, Object>();
            tabData.put("id", tab.id);
            tabData.put("title", tab.title);
            tabData.put("icon", tab.icon);
            tabData.put("url", tab.url);
            tabData.put("action", tab.action);

            db.tabs.add(tabData);
        }
        db.saveTabs();

        //Params Table
        HashMap<String, String> params = param.extras;

        // Merges rather than replaces: extras overwrite keys they share with store.params, and
        // other stored keys stay until clearSession.
        for (String key: params.keySet() ) {
            db.params.put(key, params.get(key));
        }

        db.saveParams();

        return true;
    }
    /**
     * Returns null when no user data is stored. Otherwise it unboxes each value with the type
     * saveSession wrote. A missing primitive field throws NullPointerException and a wrongly typed
     * value throws ClassCastException. Among primitive fields, only isResponsive and
     * downloadsZipsTime tolerate a missing key.
     */
    public static ActivityParams loadSession() {
        LocalStore db = store;

        //getting user data
        if (!db.userData.isEmpty()) {
            int userId = (Integer) db.userData.get("id");
            String token = (String) db.userData.get("token");
            int mode = (Integer) db.userData.get("mode");
            long modeExpiration = (Long) db.userData.get("mode_expiration");
            long modeExpirationPeriod = (Long) db.userData.get("mode_expiration_period");
            String homePath = (String) db.userData.get("home_path");
            int scopeOrdinal = (Integer) db.userData.get("scope");
            AppConfig.CourseScope courseScope = AppConfig.CourseScope.values()[scopeOrdinal];
            byte[] key = (byte[]) db.userData.get("key");
            long lastUpdate = (Long) db.userData.get("last_update");
            int updateInterval = (Integer) db.userData.get("timeInterval");
            long updateExecutionTime = (Long) db.userData.get("update_execution_time");
            long lastSync = (Long) db.userData.get("last_syncro");
            int newMessages = (Integer) db.userData.get("new_messages");
            String domain = (String) db.userData.get("domain");
            long lastUpdateLms = (Long) db.userData.get("last_update_lms");
            int maxSizeOver3g = (Integer) db.userData.get("maxium_size_over_3g");
            String language = (String) db.userData.get("lang");
            boolean allowExitButton = (Boolean) db.userData.get("allowExitButton");
            Object storedValue = db.userData.get("isResponsive");
            // Missing isResponsive and downloadsZipsTime fall back to false and 0 instead of
            // failing to unbox.
            boolean isResponsive = storedValue == null ? false : (Boolean) storedValue;
            storedValue = db.userData.get("downloadsZipsTime");
            int downloadsZipsTime = storedValue == null ? 0 : (int) storedValue;
            String logMode = (String) db.userData.get("logMode");
            String urlLocal = (String) db.userData.get("urlLocal");
            String resourcesCdnPrefix =  (String) db.userData.get("resources_cdn_prefix");
            String storageRoot = (String) db.userData.get("baseFolder");
            ActivityParams params = new ActivityParams(userId,
                    token,
                    mode,
                    modeExpiration,
                    modeExpirationPeriod,
                    homePath,
                    courseScope,
                    lastUpdate,
                    lastUpdateLms,
                            updateInterval,
                            key,
                            true,
                            updateExecutionTime,
                            lastSync,
                            newMessages,
                            domain,
                            maxSizeOver3g,
                            language,
                            allowExitButton,
                            isResponsive,
                    downloadsZipsTime,
                    logMode,
                    urlLocal,
                            resourcesCdnPrefix,
                            storageRoot

            );
            //getting Tabs
            ArrayList<NavItem> tabs = new ArrayList<NavItem>();
            // Tabs are restored in stored order from the same five keys saveSession writes.
            for (HashMap<String, Object> tab : db.tabs) {
                String tabId = (String) tab.get("id");
                String title = (String) tab.get("title");
                String icon = (String) tab.get("icon");
                String url = (String) tab.get("url");
                String action = (String) tab.get("action");
                tabs.add(new NavItem(tabId, title, icon, url, action));
            }
            params.items = tabs;

            //getting IntPairs
            ArrayList<IntPair> pairs = new ArrayList<IntPair>();
            for (HashMap<String, Object> object : db.documents) {
                int _id = (Integer) object.get("id");
                int page = (Integer) object.get("page");
                pairs.add(new IntPair(_id, page));
            }

            // Assigns store.params itself, not a copy, so later changes to extras also change the
            // stored params map until it is saved or replaced.
            params.extras = db.params;

            return params;
        }

        return null;
    }

    /**
     * Creates missing parent directories, then writes plain paths directly, appending or
     * overwriting as asked. For encrypted paths the whole file is re-encrypted each time. When
     * appending to an existing file, the old contents are decrypted through readFileText, decoded
     * to a String in the default charset, re-encoded, and placed before the new bytes.
     */
    public static void writeFile(String filePath, byte[] data, boolean append) throws IOException {

        File fichero = new File(filePath);
        if (!fichero.exists()) {
            fichero.getParentFile().mkdirs();
        }
        if (!AppHelper.isEncryptedPath(fichero.getAbsolutePath())) {
            try (FileOutputStream out = new FileOutputStream(fichero, append)) {
                out.write(data);
            }
        } else {
            if (append && fichero.exists()) {
                String previousData = readFileText(fichero.getAbsolutePath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(previousData.getBytes());
                baos.write(data);
                data  = baos.toByteArray();
            }
            BlinkApp.EncryptFile(data, fichero.getAbsolutePath().getBytes(), ((BlinkApp)BlinkApp.appContext).session.decryptKey());
        }
    }

    /**
     * Null counts as success and returns true. An IOException is logged and recorded through
     * logger, then false is returned, so callers never see the exception.
     */
    public static boolean closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
            return true;
        } catch (IOException e) {
            logException(e, "Error al cerrar stream", true);
        }
        return false;
    }

    /**
     * Sums element hash codes, with null counting as 0, wrapping on int overflow; ~~ (double
     * bitwise NOT) leaves the sum unchanged. Example: a set holding Integer 1 and 2 gives 1 + 2 =
     * 3.
     */
    public static int setHashCode(Set<?> set) {
        int hashCode = 0;
        for (Object o : set) {
            hashCode = ~~(hashCode + (o != null ? o.hashCode() : 0));
        }
        return hashCode;
    }
    /**
     * Returns the argument unchanged if it is already a g0 or i0. Otherwise it wraps a
     * Serializable argument in g0 and any other argument in i0.
     */
    public static <T> f0<T> wrapSerializableSupplier(f0<T> derivedSupplierInstance) {
        if (derivedSupplierInstance instanceof g0| derivedSupplierInstance instanceof i0) {
            return derivedSupplierInstance;
        }
        return derivedSupplierInstance instanceof Serializable
                ? new g0<T>(derivedSupplierInstance)
                : new i0<T>(derivedSupplierInstance);
    }
    /**
     * Returns the argument unchanged if it is already a c2 or d2. Otherwise it wraps a
     * Serializable argument in d2 and any other argument in c2.
     */
    public static <T> b2<T> wrapSerializableValue(b2<T> derivedValueInstance) {
        if (derivedValueInstance instanceof c2 || derivedValueInstance instanceof d2) {
            return derivedValueInstance;
        }
        return derivedValueInstance instanceof Serializable
                ? new d2<T>(derivedValueInstance)
                : new c2<T>(derivedValueInstance);
    }
    /**
     * Loads com.pelvilio.bridge.BBridge by name and calls its no-argument constructor. Any
     * failure, including a class that does not implement Bridge, becomes a RuntimeException with a
     * fixed message.
     */
    public static Bridge createBridge() {
        Bridge bridge;
        try {
            bridge = (Bridge) Class.forName("com.pelvilio.bridge.BBridge").newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No se pudo cargar la clase BBridge");
        }
        return bridge;
    }

    /**
     * Must run before any session method: it casts the application context to BlinkApp and creates
     * the LocalStore they use.
     */
    public static void initialize() {
        app = (BlinkApp) BlinkApp.appContext;
        store = new LocalStore();
    }
    /**
     * Adds up file lengths recursively. directory must be a listable directory, because listFiles
     * returns null otherwise and the loop then throws NullPointerException.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }
    /**
     * The path goes through UrlHelper.stripQuery first; the result is true only for an existing
     * regular file, never a directory.
     */
    public static boolean fileExists(String resourcePath) {
        resourcePath = UrlHelper.stripQuery(resourcePath);
        File f = new File(resourcePath);
        return f.exists() && f.isFile();
    }
    /**
     * Returns false at once when offline, leaving files untouched. Otherwise it downloads to
     * filePath + ".tmp". Encrypted paths are encrypted from the temp file into place, and the temp
     * file is deleted whatever the result; other paths are moved into place by renameTo. Any
     * exception is logged without remote recording and gives false.
     */
    public static boolean downloadResource(String fileUrl, String filePath) {
        if (!((BlinkApp)BlinkApp.appContext).isOnline()) {
            return false;
        }

        File file = new File(filePath);
        File tmpFile = new File(filePath + ".tmp");
        boolean result = true;

        try {
            HttpTask.downloadToFile(fileUrl, 7, tmpFile.getAbsolutePath());

            if (AppHelper.isEncryptedPath(filePath)) {

                result = BlinkApp.EncryptFile(tmpFile.getAbsolutePath().getBytes(), file.getAbsolutePath().getBytes(), ((BlinkApp)BlinkApp.appContext).session.decryptKey());

                tmpFile.delete();

                if (!result) {
                    logError("Error al encriptar archivo " + tmpFile.getAbsolutePath());
                }
            } else {
                tmpFile.renameTo(file);
            }

            return result;
        } catch (Exception e) {
            logException(e, "Error al intentar descargar recurso " + fileUrl, false);
        }

        return false;
    }

}
