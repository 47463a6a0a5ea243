/*
 * Tracks the app's chosen locale code, such as "ES_MX", and applies it to the application's
 * resources. setLocale maps a region code to a locale code and stores it in the static locale.
 * When that code differs from the device language, setLocale builds a localized context with
 * applyLocale and copies its configuration onto the app through updateResources. Language and
 * country halves are split on "_".
 */
package com.pelvilio.base.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pelvilio.base.common.BlinkApp;

import java.util.Locale;

public class LocaleHelper {
    public static final String  ENGLISH       = Locale.ENGLISH.getLanguage();
    public static String        locale         = null;
    /**
     * Read once at class load, so later changes to the device locale are not reflected here.
     */
    public static String        systemLanguage = Locale.getDefault().getLanguage();
    public static  String       deviceLanguage = LocaleHelper.systemLanguage;

    public static String stripCountry(String code) {
        return code.contains("_") ? code.split("_")[0] : code;
    }

    public static String toLocaleCode(String code) {
        // A null code throws NullPointerException from the String switch. Unlisted codes pass
        // through unchanged: "CO" becomes "ES_CO", while "ES" stays "ES".
        switch (code) {
            case "CO": code = Region.ES_CO.name(); break;
            case "MX": code = Region.ES_MX.name(); break;
            case "BR": code = Region.PT_BR.name(); break;
            case "VA": code = "CA"; break;
        }
        return code;
    }

    public static void setLocale(String code) {
        locale = toLocaleCode(code);
        // The comparison ignores case, so "ES" matches a device language of "es" and skips the
        // update, while "ES_MX" differs from "es" and is applied.
        if (!LocaleHelper.deviceLanguage.equalsIgnoreCase(getLocaleCode())) {
            BlinkApp contextApplication = ((BlinkApp) (BlinkApp.appContext));
            updateResources(contextApplication, applyLocale(contextApplication.getApplicationContext()));
        }
    }

    /** Gives ctx's own resources the configuration of the localized context. */
    public static void updateResources(Context ctx, Context localized) {
        ctx.getResources().updateConfiguration(localized.getResources().getConfiguration(), ctx.getResources().getDisplayMetrics());
    }

    /** The code setLocale stored, or "EN" before any. */
    public static String getLocaleCode() {
        return locale != null ? locale : toLocaleCode("EN");
    }

    public static Context applyLocale(Context ctx) {
        String code = getLocaleCode();

        Configuration conf = new Configuration(ctx.getResources().getConfiguration());
        // The country comes from the default locale when the stored code equals systemLanguage
        // exactly. Otherwise it is the part after "_", or empty if there is none. For example,
        // "PT_BR" gives language "PT" and country "BR".
        conf.setLocale(new Locale(stripCountry(code), (getLocaleCode().equals(LocaleHelper.systemLanguage) ?
            Locale.getDefault().getCountry() : (code.contains("_") ? code.split("_")[1] : ""))));

        Resources resources = new Resources(ctx.getResources().getAssets(), ctx.getResources().getDisplayMetrics(), conf);

        conf.updateFrom(resources.getConfiguration());

        return ctx.createConfigurationContext(conf);
    }

    public static String getCountryCode() {
        // "ES_MX" gives "MX"; a code without "_", such as "EN", is returned whole.
        return LocaleHelper.getLocaleCode().contains("_") ? LocaleHelper.getLocaleCode().split("_")[1] : LocaleHelper.getLocaleCode().split("_")[0];
    }

    public enum Region {ES_CO, ES_MX, PT_BR}

}
