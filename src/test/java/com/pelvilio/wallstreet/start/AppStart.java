package com.pelvilio.wallstreet.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.structs.NavItem;
import com.pelvilio.base.webview.WebViewTabManager;
import com.pelvilio.wallstreet.TestSupport;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/**
 * The host's start of the app, not a test: starts the stand-in server, launches the launcher
 * activity through the BlinkApp that Robolectric creates from the manifest, prints what the screen
 * shows and draws it to a PNG. With -Dstart.email and -Dstart.password it logs in through the form
 * and shows the screen it reaches. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BlinkApp app = (BlinkApp) RuntimeEnvironment.getApplication();
        // Port 0 unless start.port is set; data comes from start.data or stubs/server/data.
        StandInServer server = new StandInServer(Integer.getInteger("start.port", 0),
                new File(System.getProperty("start.data", "stubs/server/data")));
        app.overrideBaseUrl = server.baseUrl();
        TestSupport.hostDevice(app);
        System.out.println("Stand-in server: " + server.baseUrl());

        // setup() carries the activity through create, start and resume before it is shown.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show("login", login);

        String email = System.getProperty("start.email");
        if (email != null) {
            ((EditText) login.findViewById(ViewIds.form_email)).setText(email);
            ((EditText) login.findViewById(ViewIds.form_password)).setText(System.getProperty("start.password", ""));
            login.findViewById(ViewIds.form_button).performClick();
            Intent next = null;
            // Deadline is wall-clock time: 60000 ms from now.
            long end = System.currentTimeMillis() + 60000;
            while (next == null && System.currentTimeMillis() < end) {
                // Idling runs the work the click posted, so the next started intent can appear.
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(login).getNextStartedActivity();
                // Intents for other activities are taken off the queue and skipped at once; only
                // the main screen's intent ends the loop.
                if (started != null && started.getComponent() != null && Webview1Activity.class.getName().equals(started.getComponent().getClassName())) {
                    next = started;
                } else if (started == null) {
                    // Sleeps 50 ms only when nothing was started, giving background work time
                    // between polls.
                    Thread.sleep(50);
                }
            }
            if (next == null) {
                // With no main-screen intent before the deadline, the login screen is shown again
                // as login-result, so whatever it now displays is printed.
                show("login-result", login);
            } else {
                // Built from the captured intent, so the main screen gets the extras the login
                // flow put in it.
                Activity main = Robolectric.buildActivity(Webview1Activity.class, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                loadPages(main.getWindow().getDecorView());
                // Idles again after the pages load so work posted by onPageFinished runs before
                // the screen is drawn.
                shadowOf(Looper.getMainLooper()).idle();
                show("main", main);
                WebViewTabManager tabs = WebViewTabManager.instance;
                for (NavItem tab : app.session.items) {
                    // The shown tab is found by identity with the tab manager's current tab; every
                    // tab prints the content URL its url resolves to.
                    System.out.println("  tab \"" + tab.title + "\"" + (tab == tabs.currentTab ? " (shown)" : "")
                            + ": " + UrlHelper.resolveContentUrl(tab.url));
                }
            }
        }
        server.stop();
    }

    /**
     * Plays the web engine's part for each shown web view, which Robolectric does not run: the
     * page starts, its HTML comes through the app's client or over HTTP, and the page finishes.
     */
    static void loadPages(View view) throws Exception {
        // Only web views that are shown and have a URL are loaded; other views are searched for
        // children.
        if (view instanceof WebView && view.isShown() && ((WebView) view).getUrl() != null) {
            WebView web = (WebView) view;
            String url = web.getUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, url, null);
            WebResourceResponse intercepted = client.shouldInterceptRequest(web, url);
            // Falls back to fetching the URL directly over HTTP when the client did not intercept
            // it or gave no body.
            InputStream in = intercepted != null && intercepted.getData() != null
                    ? intercepted.getData() : new URL(url).openStream();
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            client.onPageFinished(web, url);
            // Drops the head, turns each tag into a space, collapses whitespace and trims: "<p>Hi
            // <b>there</b></p>" becomes " Hi   there  " and then "Hi there".
            System.out.println("  page " + url + ": \"" + html.replaceAll("(?s)<head>.*</head>", "")
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim() + "\"");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A web view matches the first branch, so its own children are never visited here.
            for (int i = 0; i < group.getChildCount(); i++) loadPages(group.getChildAt(i));
        }
    }

    /** Prints the visible views and their states, then draws the window to target/screens/NAME.png. */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + name + ": " + activity.getClass().getSimpleName());
        print(root, "  ");
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        // An unlaid-out window gets 822 x 1462 px, which is 411 x 731 dp at the xhdpi factor of 2
        // from the class's qualifiers.
        int width = root.getWidth() > 0 ? root.getWidth() : 822;
        int height = root.getHeight() > 0 ? root.getHeight() : 1462;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only a positive id gets a name; View.NO_ID is -1.
        String id = view.getId() > 0 ? idName(view) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText and CompoundButton are both TextViews, so they are told apart inside this
            // branch.
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "toggle" : "text";
            // The text if any, otherwise the hint marked "(hint)", otherwise an empty string.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(hint) " + text.getHint() : "";
            System.out.println(indent + kind + " " + id + ": \"" + shown + "\"" + (view.isEnabled() ? "" : " [disabled]"));
        } else if (view instanceof ImageView) {
            System.out.println(indent + "image " + id);
        } else if (view.isClickable()) {
            System.out.println(indent + "button " + id + (view.isEnabled() ? "" : " [disabled]"));
        } else if (view instanceof WebView) {
            System.out.println(indent + "web view " + id + ": " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print at the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
