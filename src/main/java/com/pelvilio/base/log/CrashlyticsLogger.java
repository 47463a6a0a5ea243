/*
 * Implements the logger contract on top of Crashlytics, partly by writing straight into its
 * internal controller state instead of the public setters. The instance initializer runs before
 * the constructor body and tags every new instance with environment keys through the same
 * setCustomKey path. Each setter changes the in-memory user metadata first and then queues a
 * persistence task on the controller's background worker.
 */
package com.pelvilio.base.log;

import android.content.Context;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.RuntimeConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.PersistCustomKeysTask;
import com.google.firebase.crashlytics.internal.common.PersistUserIdTask;
import com.google.firebase.crashlytics.internal.common.UserMetadata;

import java.util.Map;

import org.apache.http.HttpHost;

/**
 * Logger backed by Crashlytics.
 */
public class CrashlyticsLogger implements AppLogger {

    {
        // The app context must be a BlinkApp, or this cast throws as the object is created.
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        if (BlinkApp.getProxyHost() != null) {
            String proxy;
            if (BlinkApp.getProxyHost() == null) {
                proxy = null;
            } else {
                HttpHost proxyHost = BlinkApp.getProxyHost();
                proxy = proxyHost.getHostName() + ":" + proxyHost.getPort();
            }
            setCustomKey("proxy", proxy);
        }
        // Production builds carry no "ENTORNO" key; every other environment is tagged by its enum
        // name.
        if (RuntimeConfig.environment != AppConfig.Environment.PRO) {
            setCustomKey("ENTORNO", RuntimeConfig.environment.name());
        }
        // Only platform types other than androidapp add a "device" key.
        if (app.appType != AppConfig.PlatformType.androidapp) {
            setCustomKey("device", app.appType.toString());
        }
    }

    public CrashlyticsLogger() {
    }

    @Override
    public void setCustomKey(String key, String value) {
        // Works on the core controller directly, so the metadata update and the persistence task
        // below stay under this method's control.
        CrashlyticsController controller = FirebaseCrashlytics.getInstance().core.controller;
        try {
            controller.userMetadata.setCustomKey(key, value);
        } catch (IllegalArgumentException e) {
            // Null keys are only fatal for debuggable builds
            Context context = controller.context;
            // A rejected key is rethrown only when a context exists and the app is debuggable;
            // otherwise it is logged and dropped, and nothing is persisted.
            if (context != null && CommonUtils.isAppDebuggable(context)) {
                throw e;
            }
            Logger.getLogger().w("Attempting to set custom attribute with null key, ignoring.");
            return;
        }
        // Persists a snapshot of all custom keys, not just the one set, on the controller's
        // background worker.
        Map<String, String> customKeys = controller.userMetadata.getCustomKeys();
        controller.backgroundWorker.submit(new PersistCustomKeysTask(controller, customKeys));
    }

    @Override
    public void setUserId(int userId) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The numeric id becomes its decimal string, e.g. 42 gives "42", before being sanitized
        // and stored.
        String id = String.valueOf(userId);
        CrashlyticsController controller = crashlytics.core.controller;
        UserMetadata userMetadata = controller.userMetadata;
        userMetadata.userId = UserMetadata.sanitizeAttribute(id);
        // Written in memory first so the queued task persists the new id.
        controller.backgroundWorker.submit(new PersistUserIdTask(controller, controller.userMetadata));
    }

    @Override
    public void recordException(Exception e) {
        // Goes through the public API, unlike the two setters above.
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
