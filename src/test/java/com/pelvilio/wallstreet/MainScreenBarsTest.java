/*
 * Checks the main screen after a full login: the tab bar and unread badge, the download indicator
 * and options menu, console errors sent to the server's log, and the power-save warning and its
 * receiver. setUp turns analytics off, which the class note ties to building the menu, and
 * rewrites the server's user records from logMode none to all so that console errors are sent on.
 * tearDown turns analytics back on, because RuntimeConfig is static and would otherwise carry the
 * setting into later tests.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.CloseActivity;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.base.webview.WebViewTabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The main screen's tab bar, badge, download indicator and menu (built when analytics are off), console errors and power saving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenBarsTest extends AppTestBase {
    /**
     * Main screen opened by setUp for each test.
     */
    Webview1Activity main;

    @Before
    public void setUp() throws Exception {
        RuntimeConfig.analyticsEnabled = false;
        File users = new File(server.data, "users.json");
        // A plain text replace: it changes every "logMode": "none" entry only if the file's
        // spacing matches exactly, and otherwise leaves the file as it was.
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("\"logMode\": \"none\"", "\"logMode\": \"all\"").getBytes());
        main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
    }

    @After
    public void tearDown() {
        RuntimeConfig.analyticsEnabled = true;
    }

    @Test
    public void theTabBarSwitchesTabsAndTheMessagesTabClearsTheBadge() {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("Courses", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(ViewIds.textView)).getText().toString());
        // The launcher badge holds 2 after login; ShortcutBadger.count is static, so it is read
        // directly.
        assertEquals(2, ShortcutBadger.count);

        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("courses", WebViewTabManager.instance.currentTab.id);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // Opening the third tab, the messages tab, sets both the badge and the session's
        // new-message count to 0.
        assertEquals(0, ShortcutBadger.count);
        assertEquals(0, app.session.newMessages);

        app.session.homePath = "/LMS/nowhere.php";
        // With a home path that matches no tab, a new main screen opened from a deep link falls
        // back to the first tab, "home".
        Robolectric.buildActivity(Webview1Activity.class, new Intent().putExtra("deepLinkPath", "https://content.example/inicio.php")).setup();
        assertEquals("a start page that is no tab opens the first", "home", WebViewTabManager.instance.currentTab.id);
    }

    @Test
    public void theDownloadIndicatorAndTheMenuUpdateAndCloseTheApp() {
        View download = main.getActionBar().getCustomView().findViewById(ViewIds.ab_descarga);
        // The support button stays hidden on this bar.
        assertEquals(View.GONE, main.getActionBar().getCustomView().findViewById(ViewIds.ab_soporte_btn).getVisibility());
        server.requests.clear();
        download.performClick();
        // The download indicator starts a forced sync, marked by forced=1; waiting for it to end
        // keeps a running pass from absorbing the menu's sync below.
        waitFor("the sync", () -> server.requests.stream().anyMatch(r -> r.contains("op=getdiff") && r.contains("forced=1")));
        waitFor("its end", () -> !ContentUpdater.getInstance().isRunning());

        Menu menu = new RoboMenu(main);
        // RoboMenu is filled by the screen's own onCreateOptionsMenu, giving two items: update
        // first, then close.
        main.onCreateOptionsMenu(menu);
        assertEquals(main.getString(StringResources.update), menu.getItem(0).getTitle().toString());
        assertEquals(2, menu.size());
        server.requests.clear();
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
        waitFor("the menu's sync", () -> server.requests.stream().anyMatch(r -> r.contains("op=getdiff")));
        waitFor("its end", () -> !ContentUpdater.getInstance().isRunning());

        assertEquals(main.getString(StringResources.close_app), menu.getItem(1).getTitle().toString());
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(1)).click();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(CloseActivity.class.getName(), close.getComponent().getClassName());
    }

    @Test
    public void consoleErrorsAreLoggedToTheServerAndPowerSavingWarns() throws Exception {
        // An ERROR-level console message is sent to the server's log as LOG_APP_ERROR_JAVASCRIPT;
        // this happens only because setUp set logMode to all.
        main.getWebView().getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom is not defined",
                app.getLocalServerUrl() + "/LMS/inicio_.htm", 12, ConsoleMessage.MessageLevel.ERROR));
        waitFor("the log", () -> server.logs.stream().anyMatch(l -> l.contains("LOG_APP_ERROR_JAVASCRIPT") && l.contains("boom")));

        org.robolectric.android.controller.ActivityController<Webview2Activity> second = Robolectric.buildActivity(Webview2Activity.class,
                new Intent(main, Webview2Activity.class).putExtra("url", app.getLocalServerUrl() + "/LMS/cursos_.htm")).setup();
        Webview2Activity page = second.get();
        page.getWebView().getWebChromeClient().onConsoleMessage(new ConsoleMessage("page two failed",
                app.getLocalServerUrl() + "/LMS/cursos_.htm", 3, ConsoleMessage.MessageLevel.ERROR));
        // A second screen forwards its console errors the same way; the text is form-encoded in
        // the log, so its spaces become +.
        waitFor("the second log", () -> server.logs.stream().anyMatch(l -> l.contains("page+two+failed")));

        shadowOf(main.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // currentActivity gives the power-save warning an activity to show its dialog on once the
        // broadcast arrives.
        app.currentActivity = main;
        main.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        waitFor("the warning", () -> main.getString(StringResources.save_mode_dialog).equals(TestSupport.dialogMessage()));

        Intent saving = new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // Receivers for the power-save intent are counted before the second screen is destroyed;
        // afterwards there is one fewer, so each screen unregisters its own receiver on destroy.
        int receivers = shadowOf(app).getReceiversForIntent(saving).size();
        second.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(app).getReceiversForIntent(saving).size());
    }
}
