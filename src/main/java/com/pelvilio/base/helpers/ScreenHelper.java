/*
 * Screen utilities: lockOrientation pins an activity to the orientation it currently shows.
 * isTablet measures the physical screen diagonal once and caches the result in cachedTablet for
 * later calls.
 */
package com.pelvilio.base.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;

public class ScreenHelper {
    public static Boolean cachedTablet = null;

    public static void lockOrientation(Activity activity) {
        // Lock the screen to its current orientation
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // -1 stays for any orientation other than landscape or portrait, and in that case no
        // orientation is requested.
        int requestedOrientation = -1;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, rotations 0 and 90 map to normal and 180 and 270 to reverse. In
            // portrait below, 0 and 270 map to normal and 90 and 180 to reverse.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }

        if (requestedOrientation != -1) {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    public static boolean isTablet() {
        // cachedTablet is null until the first call; after that, the stored answer is returned
        // without measuring again.
        if (ScreenHelper.cachedTablet != null) return ScreenHelper.cachedTablet;
        DisplayMetrics dm = ((BlinkApp) BlinkApp.appContext).getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float dpiX = dm.xdpi;
        float dpiY = dm.ydpi;

        // Integer pixels divided by float dpi gives inches. For example, 1080x1920 at 420 dpi is
        // about 2.57 by 4.57 inches, a diagonal near 5.24, so the result is true.
        float widthInches = widthPixels / dpiX;
        float heightInches = heightPixels / dpiY;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        BridgeUtils.logInfo("Diagonal inches:" + diagonalInches);
        // true when the screen diagonal is under 6 inches; the result is cached
        return ScreenHelper.cachedTablet = (diagonalInches < 6);
    }
}
