/*
 * Central application settings: mutable static fields that the rest of the app reads and assigns
 * directly, plus enums naming environments, platforms, bridge actions, sync and update states,
 * resource kinds and file extensions. The class is abstract and has no instance state.
 * RuntimeConfig and FeatureConfig extend it and add their own statics beside these.
 */
package com.pelvilio.base.config;

public abstract class AppConfig {
    public static Environment environment     = Environment.PRO;
    public static LogLevel logLevel          = LogLevel.WARNING;
    public static boolean   syncEnabled      = false;
    public static double    scaleFactor      = 39.620000000000005;
    /**
     * Static initializers run in textual order, so this copies scaleFactor's starting value once.
     * Later assignments to scaleFactor leave this field unchanged.
     */
    public static double    defaultScaleFactor = scaleFactor;
    public static boolean   debugEnabled     = false;
    public static boolean   testMode         = false;


    final static public String baseUrl = null;

    public enum Environment {
        PRO,    // PRODUCCION
        PRE,    // PRE-PRODUCCION
        DEV,    // DESARROLLO
        LOCAL   // LOCAL
    }

    public enum PlatformType {
        /**
         * Constants in this enum and several below are lowercase, so name() and valueOf() use
         * exactly these spellings, for example "androidapp" or "html".
         */
        androidapp, chromebook
    }

    public enum DeviceType {
        phone, tablet
    }

    public enum BarcodeType {
        NO_VALUE, CONTACT_INFO, EMAIL, ISBN, PHONE, PRODUCT, SMS, TEXT, URL, WIFI, COORDINATES, CALENDAR_EVENT,
        DRIVER_LICENCE
    }

    public enum LogLevel {
        /**
         * Declaration order fixes each ordinal, from OFF at 0 to VERBOSE at 5, so reordering
         * changes any comparison made by ordinal.
         */
        OFF, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }

    public enum NetworkType {
        OFFLINE, WIFI, MOBILE, ROAMING, ETHERNET
    }

    public enum CourseScope {
        LMS, COURSES, ALL,LMS2
    }

    public enum BridgeAction {
        ALERT, CHOOSE_PICTURE, DO_LOGIN, ERROR, FORCE_LMS, LOADED, SCALE_CHANGED, REQUIRE_CONNECTION, SHOW_AUDIO, SHOW_IMAGE, SHOW_VIDEO, SHOW_EXTERNAL_URL,
        SHOW_LIBRO, START, ON_SHOW_INVALID_EXTENSION, SET_BUTTON, EXIT, SHOW_WEBVIEW, OPEN_PDF, OPEN_URL_IN_EXTERNAL_WINDOW, SEARCH_WORD_IN_DICTIONARY, SAVE_AUDIO,
        CLOSE_WINDOW, FORCE_CHECK_UPDATES, SAVE_IMAGE, STATUS, OFFLINE_PACKAGE_DOWNLOAD,
        OFFLINE_PACKAGE_DOWNLOAD_STOP, OFFLINE_PACKAGE_UNINSTALL, OFFLINE_PACKAGE_PAUSE, OFFLINE_PACKAGE_CONTINUE,
        OPEN_QR, GO_TO_TAB, CLOSE_AUDIO
    }

    public enum SyncStatus {
        OK, UPLOADED, ERROR_DIFF, ERROR_CONNECTION, NO_CONNECTION, ERROR_UNZIP,
        NO_UPDATES, WORKING, ABORTED, UNKNOWN, NO_SPACE, PAUSE_INTERNAL
    }

    public enum UpdateEvent {
        NONE, FROM_BUPDATER_TRADITIONAL_DOWNLOAD, NEW_MESSAGES, USER_BLOCKED,
        FROM_BUPDATER_SELECTIVE_DOWNLOAD, FROM_BDELETER, OFFLINE_PACKAGE_DOWNLOAD_REST,
        OFFLINE_PACKAGE_DOWNLOAD_STOP_REST, OFFLINE_PACKAGE_UNINSTALL_REST, SET_UPDATE_ELEMENTS, SET_PROGRESS_VALUE,
        OFFLINE_PACKAGE_PAUSE_REST, OFFLINE_PACKAGE_CONTINUE_REST
    }

    public enum ResourceKind {
        UNKNOWN, TAREA, VIDEO, AUDIO, DOCUMENTO, LINK, IMAGEN
    }

    public enum PopoverMode {
        popover, undefined
    }

    public enum ContentFormat {
        UNKNOWN, PDF_JSON, PDF, HTML
    }

    public enum ViewMode {
        LMS, ALL, PDF, DIALOG
    }

    public enum WebExtension {
        htm, html, css, js, json
    }

    /**
     * Every WebExtension spelling also appears here, and every OfficeFormat spelling appears in
     * FileType. They are still separate types, so a constant of one cannot stand for a constant of
     * another.
     */
    public enum WebResourceExtension {
        htm, html, png, jpg, jpeg, gif, swf, js, json, css, xml, otf, ttf, woff, eot, svg, txt, ico
    }

    public enum OfficeFormat {
        doc, docx, ibooks, pps, ppt, pptx, xls, xlsx, zip, pdf
    }

    public enum FileType {
        doc, docx, ggb, ibooks, pps, ppt, pptx, xls, xlsx, zip, pdf, mp3, mp4, m4v, mov, flv, ogg, ogv, oga
    }

    public enum ErrorCode {
        NO_ERROR, UNKNOWN, CREATING_NOMEDIA, LOCAL_WEBSERVER_INIT
    }
}
