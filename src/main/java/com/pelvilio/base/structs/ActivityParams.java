/*
 * Holds one user's session state as public fields: identity and token, a mode with its expiry
 * values, sync timestamps, display and storage settings, navigation items and profile strings. The
 * constructor fills every field except the profile strings, offline, restricted, the message
 * counters and extras, which keep their defaults. The key is the only value the constructor
 * transforms, and decryptKey reverses that transform through BlinkApp each time it is called.
 */
package com.pelvilio.base.structs;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityParams {

    /* The key is stored encrypted unless it is already given that way. */
    public ActivityParams(int userId, String token, int mode,
                          long modeExpiration, long modeExpirationPeriod, String homePath, AppConfig.CourseScope courseScope,
                          long lastUpdate, long lastUpdateLms, int updateInterval, byte[] key, boolean isDecrypted,
                          long updateExecutionTime, long lastSync, int newMessages, String domain,
                          int maxSizeOver3g, String language,
                          boolean allowExitButton, boolean isResponsive,
                          int downloadsZipsTime, String logMode, String urlLocal, String resourcesCdnPrefix, String storageRoot) {
        this.userId = userId;
        this.token = token;
        this.mode = mode;
        this.modeExpiration = modeExpiration;
        this.modeExpirationPeriod = modeExpirationPeriod;
        this.homePath = homePath;

        this.courseScope = courseScope;
        // When isDecrypted is true the array is kept exactly as passed; otherwise the field holds
        // the output of BlinkApp.EncryptKey, so reading the caller's bytes back needs decryptKey.
        if (isDecrypted) {
            this.key = key;
        }
        else {
            this.key = BlinkApp.EncryptKey(key);
        }
        this.lastUpdate = lastUpdate;
        this.lastUpdateLms = lastUpdateLms;
        this.updateInterval = updateInterval;
        this.updateExecutionTime = updateExecutionTime;
        this.lastSync = lastSync;
        this.newMessages = newMessages;
        this.domain = domain;
        this.maxSizeOver3g = maxSizeOver3g;
        this.language = language;
        this.allowExitButton = allowExitButton;
        this.isResponsive = isResponsive;
        this.downloadsZipsTime = downloadsZipsTime;
        this.logMode = logMode;
        this.urlLocal = urlLocal;
        this.resourcesCdnPrefix = resourcesCdnPrefix;
        this.storageRoot = storageRoot;

        // Starts as an empty list, because the constructor takes no items; callers add navigation
        // items without a null check.
        items = new ArrayList<>();
    }

    public byte[] decryptKey() {
        // Applies BlinkApp.DecryptKey to the stored bytes on every call; no decrypted copy is
        // cached.
        return BlinkApp.DecryptKey(this.key);
    }

    public boolean hasNoToken() {
        // Only null counts as missing; an empty string is reported as a token.
        return (this.token == null);
    }

    public ArrayList<NavItem> items;

    public int                      userId;
    /**
     * The constructor always overwrites this initializer, so token is null only when the caller
     * passes null.
     */
    public String                   token = null;
    public int                      mode;
    public long                     modeExpiration;
    public long                     modeExpirationPeriod;
    public String                   homePath;

    public AppConfig.CourseScope    courseScope;

    public byte[]                   key;

    public long                     lastUpdateLms, lastUpdate;

    /**
     * The constructor does not set this; it starts as an empty map of free-form string values.
     */
    public HashMap<String,String>   extras = new HashMap<>();

    public int                      maxSizeOver3g;
    public String                   language;
    public boolean                  allowExitButton;
    public boolean                  isResponsive;
    public int                      downloadsZipsTime;
    public String                   logMode;
    public String                   urlLocal;
    public String                   resourcesCdnPrefix;
    public String                   storageRoot = null;

    public long                     updateExecutionTime;
    public int                      updateInterval;
    public long                     lastSync;
    public int                      newMessages;
    public String                   domain;
    /** Profile of the user, from the login reply; BlinkApp.updateSession copies them. */
    public String userName, email, firstName, lastName, role, schoolId, country, avatar;
    public boolean offline;
    /** Offers account deletion in the options menu. */
    public boolean restricted;
    /** Message counters; opening the messages tab marks them all read. */
    public int messageCount, readMessageCount;
}
