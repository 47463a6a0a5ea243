package com.pelvilio.base.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.structs.ActivityParams;
import com.pelvilio.base.structs.ContentBundle;
import com.pelvilio.base.structs.ContentFile;
import com.pelvilio.base.structs.FileEntry;
import com.pelvilio.base.structs.NavItem;
import com.pelvilio.base.structs.SElementToCheckUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's helper: server replies to sessions and content bundles, the stored layout of content
 * files, and image decoding. The reply formats are documented beside the stand-in server's data
 * (stubs/server/data/README.md).
 */
public final class AppHelper {
    private AppHelper() {
    }

    /** The login reply as a session, or null for an error reply ({@code "result": "ERROR"}). */
    public static ActivityParams parseSession(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        if ("ERROR".equals(o.optString("result"))) {
            return null;
        }
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        String scope = o.optString("scope", "LMS").toUpperCase(Locale.ROOT);
        ActivityParams params = new ActivityParams(o.getInt("id"), o.getString("token"), o.getInt("mode"),
                o.optLong("mode_expiration"), o.optLong("mode_expiration_period"), o.optString("home_path", ""),
                AppConfig.CourseScope.valueOf(scope), o.optLong("last_update", 0), o.optLong("last_update_lms", 0),
                o.optInt("timeInterval", 0), BlinkApp.GenerarKey(), false,
                o.optLong("update_execution_time"), o.optLong("last_syncro"), o.optInt("new_messages"),
                o.optString("domain", ""), o.optInt("maxium_size_over_3g"),
                o.optString("lang", LocaleHelper.stripCountry(LocaleHelper.getLocaleCode())),
                o.optBoolean("allowExitButton"), o.optBoolean("isResponsive"), o.optInt("downloadsZipsTime"),
                o.optString("logMode", "none"), o.isNull("urlLocal") ? null : o.optString("urlLocal", null),
                o.isNull("resources_cdn_prefix") ? null : o.optString("resources_cdn_prefix", null),
                o.isNull("baseFolder") ? app.storageRoot : o.optString("baseFolder", app.storageRoot));
        params.userName = o.optString("userName", null);
        params.email = o.optString("email", null);
        params.firstName = o.optString("firstName", null);
        params.lastName = o.optString("lastName", null);
        params.role = o.optString("role", null);
        params.schoolId = o.optString("schoolId", null);
        params.country = o.optString("country", null);
        params.avatar = o.optString("avatar", null);
        params.offline = o.optBoolean("offline");
        params.restricted = o.optBoolean("restricted");
        JSONArray tabs = o.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            params.items.add(new NavItem(tabs.getJSONObject(i)));
        }
        return params;
    }

    /** The getdiff reply as a bundle, or null when it is not an update (no "files"). */
    public static ContentBundle parseContentBundle(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        if (!o.has("files")) {
            return null;
        }
        ArrayList<ContentFile> files = new ArrayList<>();
        JSONArray array = o.getJSONArray("files");
        for (int i = 0; i < array.length(); i++) {
            JSONObject f = array.getJSONObject(i);
            files.add(new ContentFile(f.getString("url"), f.optString("key", ""), f.optLong("size"),
                    f.optString("md5", "null"), f.optBoolean("local"), f.isNull("label") ? null : f.optString("label", null)));
        }
        ArrayList<FileEntry> resources = new ArrayList<>();
        array = o.optJSONArray("resources");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject r = array.getJSONObject(i);
            resources.add(new FileEntry(r.getString("path"), r.optLong("size"), r.getString("path"),
                    r.optString("md5", "null"), r.optBoolean("download", true)));
        }
        ArrayList<SElementToCheckUpdate> elements = null;
        array = o.optJSONArray("elements");
        if (array != null) {
            elements = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                elements.add(new SElementToCheckUpdate(e.getString("uniqueId"), e.getLong("lastUpdate")));
            }
        }
        return new ContentBundle(0, o.getLong("version"), files, resources, o.optInt("newMessages", -1), elements);
    }

    /** Whether a reply is the "user blocked" notice; its text is in "msg". */
    public static boolean isBlocked(JSONObject reply) {
        return "BLOCKED".equals(reply.optString("result"));
    }

    /** The file's MD5 as 32 lowercase hex digits, or null when it cannot be read. */
    public static String fileMd5(String path) {
        byte[] md5 = BlinkApp.GetMD5FromFile(path.getBytes());
        return md5 == null ? null : new String(md5);
    }

    /** GETs a URL and parses its JSON; throws when either fails. */
    public static JSONObject getJson(String url) throws Exception {
        String text = HttpTask.getString(url, 30);
        if (text == null) {
            throw new Exception("No reply from " + url);
        }
        return new JSONObject(text);
    }

    /** Whether the stored file is kept encrypted with the session key: the web files outside localdata. */
    public static boolean isEncryptedPath(String path) {
        String p = path.replace('\\', '/');
        if (p.startsWith("localdata/") || p.contains("/localdata/")) {
            return false;
        }
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        if (dot <= slash) {
            return false;
        }
        String extension = p.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (AppConfig.WebExtension web : AppConfig.WebExtension.values()) {
            if (web.name().equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A content path to its stored relative path: paths under localdata stay as they are; any
     * other goes under two two-character folders taken from the MD5 of the path, e.g.
     * "/coursePlayer/a.htm" to "/3f/a2/coursePlayer/a.htm".
     */
    public static String toStoredPath(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.startsWith("localdata/") || p.equals("localdata")) {
            return path;
        }
        String hex;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(p.getBytes("UTF-8"));
            hex = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "/" + hex.substring(0, 2) + "/" + hex.substring(2, 4) + "/" + p;
    }

    /** Decodes an image file scaled down to fit w x h, keeping its aspect (as it is when either is 0). */
    public static Bitmap decodeScaledBitmap(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int[] size = imageSize(path);
        while (w > 0 && h > 0 && size[0] / (options.inSampleSize * 2) >= w && size[1] / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || w <= 0 || h <= 0 || (bitmap.getWidth() <= w && bitmap.getHeight() <= h)) {
            return bitmap;
        }
        double ratio = fitRatio(bitmap.getWidth(), bitmap.getHeight(), w, h);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / ratio)),
                Math.max(1, (int) (bitmap.getHeight() / ratio)), true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /** The image's {width, height}. */
    public static int[] imageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /** The ratio R such that (w / R, h / R) fits dw x dh, keeping the aspect. */
    public static double fitRatio(int w, int h, int dw, int dh) {
        return Math.max((double) w / dw, (double) h / dh);
    }

    /**
     * USER_BLOCKED: shows the server's message, drops the token, stops the updater and takes the
     * user back to login.
     */
    public static void onUserBlocked(Message msg, final Activity activity) {
        String error = msg.getData().getString("errorMessage");
        final BlinkApp app = (BlinkApp) BlinkApp.appContext;
        if (app.session != null) {
            app.session.token = null;
            BridgeUtils.saveSession();
        }
        ContentUpdater.getInstance().stopThread();
        Intent login = new Intent(activity, BridgeUtils.createBridge().getLoginActivityClass());
        login.putExtra("errorMessage", error);
        BlinkApp.showAlertDialog(activity, activity.getString(StringResources.attention),
                error == null || error.isEmpty() ? activity.getString(StringResources.invalid_user_det) : error,
                activity.getString(android.R.string.ok), v -> {
                    activity.startActivity(login);
                    activity.finish();
                }, null, null);
    }
}
