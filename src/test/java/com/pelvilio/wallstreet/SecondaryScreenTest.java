/*
 * Exercises the secondary web screen, opened either by a command on the main screen or from an
 * intent built by hand. open sends a command from the main screen, catches the started intent and
 * builds the screen from it. It then fires onPageStarted, so the screen's page-start handling runs
 * before a test acts. Tests then drive the page through WebScreensTest.rest and read started
 * intents, view states, dialogs and the last script the web view loaded. setUp turns analytics off
 * and tearDown turns it back on, since that static flag is shared across tests.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.nextStarted;
import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.VideoActivity;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;


/** The secondary screen: its modes, action bar, toolbar buttons, resources panel and text menu. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreenTest extends AppTestBase {
    Webview1Activity main;

    @Before
    public void setUp() throws Exception {
        // Analytics stays off for each test here, and tearDown restores true so later tests see it
        // on again.
        RuntimeConfig.analyticsEnabled = false;
        main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
    }

    @After
    public void tearDown() {
        RuntimeConfig.analyticsEnabled = true;
    }

    Webview2Activity open(String command) throws Exception {
        WebScreensTest.rest(main.getWebView(), command);
        Intent intent = nextStarted(main, Webview2Activity.class);
        Webview2Activity page = Robolectric.buildActivity(Webview2Activity.class, intent).setup().get();
        // Robolectric's web view does not run page loads, so the page-start callback is invoked by
        // hand with the screen's url.
        WebScreensTest.client(page.getWebView()).onPageStarted(page.getWebView(), page.url, null);
        // Runs the work the callback posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A javascript: URL runs in the page without navigating; Robolectric's web view records it
        // as the current URL, so the page's own URL is put back as the engine would keep it.
        page.getWebView().loadUrl(page.url);
        return page;
    }

    @Test
    public void updateOfflineForASectionThatIsATabHandsItBackToTheMainScreenAndClosesTheWaitDialog() throws Exception {
        // The page URL is encoded so its own ? and & stay inside the url parameter.
        Webview2Activity page = open("openUrl?url=" + URLEncoder.encode("/coursePlayer/clases2.php?idclase=7&idcurso=42", "UTF-8"));
        // Asks to update a section the main screen shows as a tab, courses, which the secondary
        // screen hands back in its result.
        WebScreensTest.rest(page.getWebView(), "updateoffline?url=" + android.net.Uri.encode("/LMS/cursos_.htm") + "&section=courses");
        // The screen finishes on its own after handing the section back; waitFor polls because
        // that happens later.
        waitFor("the section handed back", page::isFinishing);
        assertEquals("courses", shadowOf(page).getResultIntent().getStringExtra("section"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Wraps a button description in a setButton command, URL-encoding the JSON so its quotes,
     * braces and commas stay one parameter.
     */
    static String button(String json) throws Exception {
        return "setButton?button=" + URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void theActionBarToolbarAndResourcesPanelWork() throws Exception {
        Webview2Activity page = open("openUrl?url=" + URLEncoder.encode("/coursePlayer/clases2.php?idclase=7&idcurso=42", "UTF-8"));
        View bar = page.getActionBar().getCustomView();
        // The world button starts hidden on this page.
        assertEquals(View.GONE, bar.findViewById(ViewIds.btn_world).getVisibility());

        // Adds a toolbar button whose id becomes the tag of its view, which findViewWithTag below
        // relies on.
        WebScreensTest.rest(page.getWebView(), button("{\"title\":\"Resources\",\"id\":\"tool-resources\",\"enabled\":true,\"visible\":true}"));
        LinearLayout buttons = page.findViewById(ViewIds.ABBtnsLayout);
        ListView list = page.findViewById(ViewIds.recursosListado);
        // The resources list has six items, and the clicks below rely on their order: 0 a video, 3
        // an outside link, 4 a picture, 5 a popover page.
        assertEquals(6, list.getAdapter().getCount());
        buttons.findViewWithTag("tool-resources").performClick();
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.recursosParent).getVisibility());

        // The row view is passed as null, and the id equals the position.
        list.performItemClick(null, 0, 0);
        assertTrue(nextStarted(page, VideoActivity.class).getStringExtra("url").contains("/coursePlayer/video/intro.mp4"));
        list.performItemClick(null, 3, 3);
        assertEquals("https://example.org/markets", nextStarted(page, Webview2Activity.class).getStringExtra("url"));
        list.performItemClick(null, 5, 5);
        Intent popover = nextStarted(page, Webview2Activity.class);
        assertEquals("popover", popover.getStringExtra("theme"));
        assertEquals("Glossary", popover.getStringExtra("title"));

        list.performItemClick(null, 4, 4);
        // The first click fetches the picture, so the viewer appears only later and waitFor polls
        // for it.
        waitFor("the picture", () -> page.findViewById(ViewIds.pineImageParent).getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.ImageView) page.findViewById(ViewIds.pineImage)).getDrawable() != null);
        page.findViewById(ViewIds.pineImageCerrar).performClick();
        assertEquals(View.GONE, page.findViewById(ViewIds.pineImageParent).getVisibility());
        list.performItemClick(null, 4, 4);
        assertEquals("a stored picture shows at once", View.VISIBLE, page.findViewById(ViewIds.pineImageParent).getVisibility());

        // A button with an action and a color: a long click opens a color dialog whose positive
        // button sends the chosen color to the page's setInk as JSON of its components.
        WebScreensTest.rest(page.getWebView(), button("{\"title\":\"Pen\",\"id\":\"tool-ink\",\"enabled\":true,\"visible\":true,\"color\":\"#ff0000\",\"action\":\"setInk\"}"));
        View pen = buttons.findViewWithTag("tool-ink");
        assertNotNull(pen);
        pen.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Posted work runs before the page's last script is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().contains("setInk('{\"red\" : 0"));

        // Pausing and then resuming the screen must make the page refresh itself through
        // blink.currentPage.refresh().
        page.onPause();
        page.onResume();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().contains("blink.currentPage.refresh()"));

        // The close button of the custom action bar finishes the screen.
        bar.findViewById(ViewIds.btn_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void popoverAndRegisterModesAndTheUnderlineItem() throws Exception {
        // The test runs with a 1024 by 768 dp screen; the intent opens popover mode with the title
        // shown in the dialog header.
        Intent intent = new Intent(main, Webview2Activity.class).putExtra("url", app.getLocalServerUrl() + "/coursePlayer/docs/glossary.htm")
                .putExtra("theme", "popover").putExtra("title", "Glossary");
        Webview2Activity popover = Robolectric.buildActivity(Webview2Activity.class, intent).setup().get();
        assertEquals("Glossary", ((TextView) popover.findViewById(ViewIds.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, popover.findViewById(ViewIds.dialog_close).getVisibility());
        popover.findViewById(ViewIds.ok_btn_dialog).performClick();
        assertTrue(popover.isFinishing());

        // Register mode on the terms page: closeWindow must go to the login screen and finish this
        // one.
        Intent register = new Intent(main, Webview2Activity.class).putExtra("url", server.baseUrl() + "/portal/termsofuse.php").putExtra("register", true);
        Webview2Activity terms = Robolectric.buildActivity(Webview2Activity.class, register).setup().get();
        WebScreensTest.rest(terms.getWebView(), "closeWindow");
        assertNotNull(nextStarted(terms, LoginActivity.class));
        assertTrue(terms.isFinishing());

        // A plain page, used to check the text-selection item the screen adds to action modes.
        Webview2Activity page = Robolectric.buildActivity(Webview2Activity.class,
                new Intent(main, Webview2Activity.class).putExtra("url", app.getLocalServerUrl() + "/LMS/inicio_.htm")).setup().get();
        // The action mode starts from the decor view, and the subrayar item is found in its menu
        // although this callback adds no items and handles no clicks.
        ActionMode mode = page.getWindow().getDecorView().startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        });
        assertNotNull(mode.getMenu().findItem(ViewIds.subrayar));
        // Invoking the item by id must reach the page as buttonClick('boton_subrayador').
        mode.getMenu().performIdentifierAction(ViewIds.subrayar, 0);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().contains("buttonClick('boton_subrayador')"));
    }
}
