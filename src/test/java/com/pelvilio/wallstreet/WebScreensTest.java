package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.dialogMessage;
import static com.pelvilio.wallstreet.TestSupport.nextStarted;
import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.activity.VideoActivity;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.webview.WebViewTabManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The web screens and the /rest/ bridge; the test plays the page's part through the app's web view client. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestBase {
    Webview1Activity main;

    @Before
    public void setUp() throws Exception {
        // Each test begins on the main screen that TestSupport.mainScreen reaches with these
        // credentials.
        main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
    }


    static WebViewClient client(WebView web) {
        // The client the app installed on this web view, read back from its Robolectric shadow.
        return shadowOf(web).getWebViewClient();
    }

    /** The page requests a /rest/ URL, as the web engine would pass it to the app's client. */
    static String rest(WebView web, String command) throws Exception {
        BlinkApp app = (BlinkApp) RuntimeEnvironment.getApplication();
        WebResourceResponse r = client(web).shouldInterceptRequest(web, app.getLocalServerUrl() + "/rest/" + command);
        // Runs whatever the command posted to the main thread, so callers can assert its effects
        // right after rest() returns.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the client did not intercept the URL or gave no body; otherwise the whole body
        // as a String in the platform charset.
        return r == null || r.getData() == null ? null : new String(r.getData().readAllBytes());
    }

    @Test
    public void oneWebViewPerTabAndGoToTabAndTwoFingerSwipesSwitchTabs() throws Exception {
        WebViewTabManager tabs = WebViewTabManager.instance;
        // One web view per tab, with home shown first.
        assertEquals(3, tabs.webViews.size());
        assertEquals("home", tabs.currentTab.id);
        rest(main.getWebView(), "goToTab?tabid=messages");
        assertEquals("messages", tabs.currentTab.id);
        // goToTab both switches the current tab and loads that tab's page in the new current web
        // view.
        assertTrue(tabs.currentWebView.getUrl().endsWith("/LMS/mensajes_.htm"));

        WebView web = tabs.currentWebView;
        long t = SystemClock.uptimeMillis();
        // Two pointers, ids 0 and 1, so that index 1 in the action masks below refers to the
        // second finger.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // Three steps with both fingers 50 px apart: the second finger goes down at x=400/450,
        // both move to 200/250, then it lifts at 100/150. That is a net move of 300 px toward
        // lower x, after which the tab is expected to be home again instead of messages.
        for (Object[] step : new Object[][] {{MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f},
                {MotionEvent.ACTION_MOVE, 200f}, {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f}}) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = (Float) step[1];
            coords[1].x = (Float) step[1] + 50;
            // Arguments after the coordinates: metaState 0, buttonState 0, x and y precision 1,
            // deviceId 0, edgeFlags 0, source 0, flags 0; every step shares the same down and
            // event time t.
            web.dispatchTouchEvent(MotionEvent.obtain(t, t, (Integer) step[0], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals("home", tabs.currentTab.id);

        // An unknown tab id must leave the main screen running.
        rest(main.getWebView(), "goToTab?tabid=nosuchtab");
        assertFalse(main.isFinishing());
    }

    @Test
    public void inlineCommandsAnswerVersionParamsConnectionAndStatus() throws Exception {
        WebView web = main.getWebView();
        // The version answer carries the port of the app's local server as well as the version.
        assertTrue(rest(web, "version").contains("\"version\":4.13,\"port\":" + app.getLocalServerPort()));
        rest(web, "setParam?name=theme&value=dark");
        assertEquals("dark", new JSONObject(rest(web, "getParam?name=theme")).getString("value"));
        // setParam also writes the value into the stored session's extras.
        assertEquals("dark", BridgeUtils.loadSession().extras.get("theme"));
        rest(web, "delParam?name=theme");
        assertFalse(new JSONObject(rest(web, "getParam?name=theme")).has("value"));
        // Re-initializing reloads the session from storage, so the next check shows the deletion
        // was persisted and not only dropped from memory.
        BridgeUtils.initialize();
        assertFalse("deleted for good", BridgeUtils.loadSession().extras.containsKey("theme"));
        assertEquals(1, new JSONObject(rest(web, "connection")).getInt("connected"));
        assertEquals("2", new JSONObject(rest(web, "drmStatus")).getString("status"));
        // With nothing pending, status answers an empty JSON array.
        assertEquals("[]", rest(web, "status"));
        // Going offline flips the connection answer from 1 to 0.
        TestSupport.setOnline(app, false);
        assertEquals(0, new JSONObject(rest(web, "connection")).getInt("connected"));
    }

    @Test
    public void screenCommandsReachTheMainScreensHandler() throws Exception {
        WebView web = main.getWebView();
        rest(web, "alert?msg=Hello&title=Hi");
        // Only the message reaches the toast; the title is not checked.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        // The target's own query is percent-encoded so that idclase and idcurso stay inside the
        // url parameter instead of becoming bridge parameters.
        rest(web, "openUrl?url=/coursePlayer/clases2.php%3Fidclase%3D7%26idcurso%3D42&mode=replace");
        assertNotNull(nextStarted(main, Webview2Activity.class));

        // Clearing the log first means waitFor only matches requests made after this command.
        server.requests.clear();
        assertEquals("OK", rest(web, "forceCheckUpdates"));
        // forceCheckUpdates answers OK at once; the getdiff request marked forced=1 arrives later,
        // so it is polled for.
        waitFor("the forced check", () -> server.requests.stream().anyMatch(r -> r.contains("op=getdiff") && r.contains("forced=1")));

        rest(web, "image?url=" + android.net.Uri.encode("/coursePlayer/images/chart.png"));
        assertTrue(nextStarted(main, Webview2Activity.class).getStringExtra("url").contains("/coursePlayer/images/chart.png"));

        rest(web, "video?url=/media/clip.mp4");
        assertNotNull(nextStarted(main, VideoActivity.class));
        rest(web, "openUrlInExternalWindow?url=https%3A%2F%2Fexample.org%2F");
        // An external window starts an activity whose data is the decoded URL.
        assertEquals("https://example.org/", shadowOf(main).getNextStartedActivity().getDataString());
        rest(web, "openPDF?url=/docs/a.pdf&page=1&mode=day&urlBack=&pageBack=&from_related=false");
        // state 0 hides the web view (INVISIBLE, not GONE) and state 1 shows it again.
        rest(web, "showWebView?state=0");
        assertEquals(android.view.View.INVISIBLE, web.getVisibility());
        rest(web, "showWebView?state=1");
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        rest(web, "closeWindow");
        // closeWindow keeps the main screen open, while exit below finishes it.
        assertFalse(main.isFinishing());

        rest(web, "exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateOfflineSyncsAgainAndReopensTheSection() throws Exception {
        server.requests.clear();
        rest(main.getWebView(), "updateoffline?url=" + android.net.Uri.encode("/LMS/cursos_.htm") + "&section=courses");
        waitFor("the section again", () -> "courses".equals(WebViewTabManager.instance.currentTab.id));
        // The resync asks for the lms2 scope with forced=1, and the section's tab ends up showing
        // the given URL.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("scope=lms2&forced=1")));
        assertTrue(WebViewTabManager.instance.currentWebView.getUrl().endsWith("/LMS/cursos_.htm"));

        server.requests.clear();
        rest(main.getWebView(), "updateofflineWithoutReload");
        waitFor("the resync", () -> server.requests.stream().anyMatch(r -> r.contains("scope=lms2&forced=1")));
        // Waits for the updater to stop so the resync has ended before the test returns.
        waitFor("its end", () -> !ContentUpdater.getInstance().isRunning());
    }

    @Test
    public void theDictionaryOpensAWordsPageAndShowsItsErrors() throws Exception {
        WebView web = main.getWebView();
        rest(web, "searchWordInDictionary?search=bond");
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] page = new Intent[1];
        waitFor("the word's page", () -> (page[0] = nextStarted(main, Webview2Activity.class)) != null);
        // The URL is the failure message, so a mismatch shows where the page pointed.
        assertTrue(page[0].getStringExtra("url"), page[0].getStringExtra("url").contains("/coursePlayer/dictionary/bond.htm"));

        rest(web, "searchWordInDictionary?search=unknownword");
        // A word the dictionary lacks produces a dialog instead of a page.
        waitFor("the not-found notice", () -> main.getString(StringResources.word_not_found).equals(dialogMessage()));

        TestSupport.setOnline(app, false);
        rest(web, "searchWordInDictionary?search=bond");
        // Offline, the no-connectivity dialog is already up when rest() returns, with no wait
        // needed.
        assertEquals(main.getString(StringResources.help_no_connectivity_message), dialogMessage());
    }

    @Test
    public void navigationRulesHandOffFilesRefuseOfflineRemotePagesAndRewriteSchemes() throws Exception {
        WebView web = main.getWebView();
        WebViewClient client = client(web);
        // A file URL on the local server is taken over by the app and handed on with an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, app.getLocalServerUrl() + "/docs/report.pdf"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent file = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());

        // A remote page loads in the web view while online; offline, the same URL is refused and a
        // toast explains why.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/page"));
        TestSupport.setOnline(app, false);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/page"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(StringResources.help_no_connectivity_message), ShadowToast.getTextOfLatestToast());
        // A relative path with a fragment opens a second web screen on the local server URL; only
        // the prefix is checked, so the fragment's fate is not pinned here.
        com.pelvilio.base.helpers.UrlHelper.openUrl(main, "/LMS/inicio.php#news", null);
        assertTrue(nextStarted(main, Webview2Activity.class).getStringExtra("url").startsWith(app.getLocalServerUrl() + "/LMS/inicio.php"));

        // drm: and blink: scheme URLs are answered like the matching /rest/ commands.
        assertEquals("2", new JSONObject(new String(client.shouldInterceptRequest(web, "drm:DRMstatus").getData().readAllBytes())).getString("status"));
        assertEquals("OK", new String(client.shouldInterceptRequest(web, "blink:forceCheckUpdates").getData().readAllBytes()));
    }
}
