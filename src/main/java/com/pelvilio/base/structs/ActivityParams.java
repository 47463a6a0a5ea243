package com.pelvilio.base.structs;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityParams {

    /* The key is stored encrypted unless it is already given that way. */
    public ActivityParams(int index, String token, int isRequired,
                          long startTime, long endTime, String conf, AppConfig.CourseScope settings,
                          long lastUpdate, long lastSync, int status, byte[] key, boolean isDecrypted,
                          long cacheControl, long expiration, int courseId, String author,
                          int order, String title,
                          boolean hidden, boolean multimedia,
                          int version, String description, String artifactName, String imageUrl, String nextElement) {
        this.type = index;
        this.token = token;
        this.flags = isRequired;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = conf;

        this.settings = settings;
        // When isDecrypted is true the bytes are stored exactly as given. Otherwise the stored
        // value is whatever BlinkApp.EncryptKey returns.
        if (isDecrypted) {
            this.key = key;
        }
        else {
            this.key = BlinkApp.EncryptKey(key);
        }
        this.lastUpdate = lastUpdate;
        this.lastSync = lastSync;
        this.version = status;
        this.createdAt = cacheControl;
        this.expiresAt = expiration;
        this.status = courseId;
        this.url = author;
        this.priority = order;
        this.name = title;
        this.visible = hidden;
        this.locked = multimedia;
        this.position = version;
        this.description = description;
        this.author = artifactName;
        this.cover = imageUrl;
        this.locale = nextElement;

        // items always starts empty and is never null after construction. extras is set up the
        // same way where it is declared.
        items = new ArrayList<>();
    }

    /**
     * Runs BlinkApp.DecryptKey on the stored bytes on every call. Nothing is cached.
     */
    public byte[] decryptKey() {
        return BlinkApp.DecryptKey(this.key);
    }

    /**
     * Only a null token counts as missing, so an empty string counts as a token.
     */
    public boolean hasNoToken() {
        return (this.token == null);
    }

    public ArrayList<NavItem> items;

    public int                      type;
    public String                   token = null;
    public int                      flags;
    public long                     startTime;
    public long                     endTime;
    public String                   title;

    public AppConfig.CourseScope    settings;

    public byte[]                   key;

    public long                     lastSync, lastUpdate;

    public HashMap<String,String>   extras = new HashMap<>();

    public int                      priority;
    public String                   name;
    public boolean                  visible;
    public boolean                  locked;
    public int                      position;
    public String                   description;
    public String                   author;
    public String                   cover;
    public String                   locale = null;

    public long                     createdAt;
    public int                      version;
    public long                     expiresAt;
    public int                      status;
    public String                   url;
    /** Profile of the user, from the login reply; BlinkApp.updateSession copies them. */
    public String userName, email, firstName, lastName, role, schoolId, country, avatar;
    public boolean offline;
    /** Offers account deletion in the options menu. */
    public boolean restricted;
    /** Message counters; opening the messages tab marks them all read. */
    public int messageCount, readMessageCount;
}
