package com.pelvilio.base.log;

import android.content.Context;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.RuntimeConfig;
import com.google.firebase.crashlytics.d;
import com.google.firebase.crashlytics.internal.common.a1;
import com.google.firebase.crashlytics.internal.common.g;
import com.google.firebase.crashlytics.internal.common.n;
import com.google.firebase.crashlytics.internal.common.o;
import com.google.firebase.crashlytics.internal.common.v;

import java.util.Map;

import org.apache.http.HttpHost;

/**
 * Logger backed by Crashlytics.
 */
public class CrashlyticsLogger implements Logger2 {

    {
        // This initializer runs for every new instance before the constructor body. appContext
        // must be a BlinkApp or the cast throws.
        BlinkApp app = (BlinkApp) BlinkApp.appContext;
        if (BlinkApp.getProxyHost() != null) {
            String proxy;
            if (BlinkApp.getProxyHost() == null) {
                proxy = null;
            } else {
                HttpHost proxyHost = BlinkApp.getProxyHost();
                proxy = proxyHost.getHostName() + ":" + proxyHost.getPort();
            }
            // The key is written only when a proxy host is set, as host:port.
            setCustomKey("proxy", proxy);
        }
        // environment must be set before construction; outside PRO its name is recorded.
        if (RuntimeConfig.environment != AppConfig.Environment2.PRO) {
            setCustomKey("ENTORNO", RuntimeConfig.environment.name());
        }
        // The device key is set only for app types other than androidapp.
        if (app.appType != AppConfig.PlatformType.androidapp) {
            setCustomKey("device", app.appType.toString());
        }
    }

    public CrashlyticsLogger() {
    }

    @Override
    public void setCustomKey(String key, String value) {
        v controller = d.a().a.g;
        try {
            controller.e_3.a(key, value);
        } catch (IllegalArgumentException e) {
            // Null keys are only fatal for debuggable builds
            Context context = controller.b_3;
            if (context != null && g.f(context)) {
                throw e;
            }
            // When the exception is not rethrown, the key is dropped and the follow-up call below
            // is skipped.
            com.google.firebase.crashlytics.internal.b.c.b("Attempting to set custom attribute with null key, ignoring.");
            return;
        }
        Map<String, String> customKeys = controller.e_3.a();
        controller.f_3.a(new o(controller, customKeys));
    }

    @Override
    public void setUserId(int userId) {
        d crashlytics = d.a();
        String id = String.valueOf(userId);
        v controller = crashlytics.a.g;
        a1 userMetadata = controller.e_3;
        // The id is the decimal string of userId, for example 42 becomes "42".
        userMetadata.a = a1.a(id);
        controller.f_3.a(new n(controller, controller.e_3));
    }

    @Override
    public void recordException(Exception e) {
        d.a().a(e);
    }
}
