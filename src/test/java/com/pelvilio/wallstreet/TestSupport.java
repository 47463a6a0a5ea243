package com.pelvilio.wallstreet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.common.BlinkApp;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.StandInServer;

/** Starts the stand-in server on a copy of its data, and waits for the app's threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A stand-in server on a free port, with the app's base URL pointed at it. */
    static StandInServer startServer(BlinkApp app) throws IOException {
        Path copy = Files.createTempDirectory("standin-data");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        StandInServer server = new StandInServer(0, copy.toFile());
        app.overrideBaseUrl = server.baseUrl();
        hostDevice(app);
        return server;
    }

    /** The host's device: on Wi-Fi, with the free space of this machine's disk. */
    public static void hostDevice(BlinkApp app) {
        setOnline(app, true);
        File storage = app.getExternalFilesDir(null);
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
    }

    /** Puts the device on Wi-Fi, or takes it offline, as the host's network would. */
    static void setOnline(BlinkApp app, boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = null;
        if (online) {
            caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The message of the app's latest alert dialog, or null when none shows. */
    static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.widget.TextView msg = dialog.findViewById(ViewIds.alert_dialog_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** The next activity the given one started of that class, skipping other intents; or null. */
    static android.content.Intent nextStarted(android.app.Activity from, Class<?> type) {
        android.content.Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Logs in through the form, opens the main screen the login leads to and lets its first sync end. */
    static com.pelvilio.base.activity.Webview1Activity mainScreen(String email, String password) {
        com.pelvilio.wallstreet.activity.LoginActivity login =
                org.robolectric.Robolectric.setupActivity(com.pelvilio.wallstreet.activity.LoginActivity.class);
        typeAndLogIn(login, email, password);
        android.content.Intent[] main = new android.content.Intent[1];
        waitFor("the main screen", () -> (main[0] = nextStarted(login, com.pelvilio.base.activity.Webview1Activity.class)) != null);
        com.pelvilio.base.activity.Webview1Activity screen =
                org.robolectric.Robolectric.buildActivity(com.pelvilio.base.activity.Webview1Activity.class, main[0]).setup().get();
        waitFor("the screen's own sync", () -> !com.pelvilio.base.classes.ContentUpdater.getInstance().isRunning());
        return screen;
    }

    /** Types the credentials into the login form and clicks its button, as a user does. */
    static void typeAndLogIn(android.app.Activity login, String email, String password) {
        ((EditText) login.findViewById(ViewIds.form_email)).setText(email);
        ((EditText) login.findViewById(ViewIds.form_password)).setText(password);
        View button = login.findViewById(ViewIds.form_button);
        button.performClick();
    }
}
