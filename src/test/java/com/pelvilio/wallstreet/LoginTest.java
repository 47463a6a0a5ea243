/*
 * Drives LoginActivity against the test HTTP server: typing into the form, waiting on the login's
 * worker thread, and then checking the saved session, dialogs, notices, the server's recorded
 * requests and the screen started next. Tests that need a server-side change partway through edit
 * the server's users.json file only after the worker has its reply, so the change hits the
 * following step and not the login request itself. Network state is switched with
 * TestSupport.setOnline and free space with ShadowStatFs. AppTestBase stops the threads and clears
 * the singletons between tests.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.dialogMessage;
import static com.pelvilio.wallstreet.TestSupport.nextStarted;
import static com.pelvilio.wallstreet.TestSupport.typeAndLogIn;
import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.CloseActivity;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.helpers.LocaleHelper;
import com.pelvilio.base.structs.ActivityParams;
import com.pelvilio.base.webview.WebViewTabManager;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;


/** The login screen's jobs, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {



    /** Logs in through the form and returns the intent of the main screen it opens. */
    Intent logIn(String email, String password) {
        // setupActivity runs the screen up to resumed; typeAndLogIn fills and submits the form.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, email, password);
        // The login finishes itself once it has started the main screen, so isFinishing marks the
        // end of the whole flow; nextStarted then returns that intent.
        waitFor("the main screen", login::isFinishing);
        return nextStarted(login, Webview1Activity.class);
    }

    @Test
    public void rightCredentialsSaveTheSessionDownloadContentAndOpenTheMainScreenWithTheTabs() throws Exception {
        Intent main = logIn("alice@example.com", "wallstreet1");

        assertNotNull(main);
        // No recorded request carries the password value or the literal "contrasena", so the
        // password never appears in the requests the server logs.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("contrasena") || r.contains("wallstreet1")));
        // The session is read back from storage rather than from app.session, so this proves it
        // was saved; each expected value comes from the server's record for this user.
        ActivityParams saved = BridgeUtils.loadSession();
        assertEquals(101, saved.userId);
        assertEquals(3, saved.mode);
        assertEquals(AppConfig.CourseScope.COURSES, saved.courseScope);
        assertEquals("/LMS/inicio.php", saved.homePath);
        assertEquals(3600, saved.updateInterval);
        assertEquals("alice@example.com", saved.extras.get("username"));
        assertArrayEquals(app.session.decryptKey(), saved.decryptKey());
        assertEquals("en", LocaleHelper.getLocaleCode().toLowerCase());
        // The first acknowledgement the server received reports status=OK for the content
        // download.
        assertTrue(server.acknowledgements.get(0).contains("status=OK"));
        // The home page is already on disk and served locally as inicio_.htm, although the saved
        // home path is /LMS/inicio.php.
        assertTrue(new String(LocalServerTest.get(app.getLocalServerUrl() + "/LMS/inicio_.htm", null)[1]).contains("Home"));

        // Building the main screen from the login's intent creates one web view per tab, three
        // here, and opens the home tab's page.
        Webview1Activity screen = Robolectric.buildActivity(Webview1Activity.class, main).setup().get();
        assertEquals(3, WebViewTabManager.instance.webViews.size());
        assertTrue(screen.getWebView().getUrl().endsWith("/LMS/inicio_.htm"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownUserShowTheirErrors() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty fields are caught before any request, so the dialog is there at once with no
        // waiting.
        typeAndLogIn(login, "", "");
        assertEquals(login.getString(StringResources.login_empty_fields), dialogMessage());

        typeAndLogIn(login, "alice@example.com", "wrong");
        waitFor("the error", () -> "Wrong password".equals(dialogMessage()));
        // After the server's "Wrong password" reply, the form is enabled again so the user can
        // retry.
        assertTrue(login.findViewById(ViewIds.form_password).isEnabled());

        typeAndLogIn(login, "nobody@example.com", "x");
        waitFor("the error", () -> "Unknown user".equals(dialogMessage()));
        // An unknown user leaves no session behind.
        assertNull(app.session);
    }

    @Test
    public void aReturningUserWhoseContentIsUpToDateLogsInAgainByItsToken() {
        TestSupport.mainScreen("alice@example.com", "wallstreet1");
        // The first login's requests are cleared, so the check below sees only what the second
        // launch sent.
        server.requests.clear();

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        waitFor("the main screen", again::isFinishing);
        assertNotNull(nextStarted(again, Webview1Activity.class));
        // With no typing, the saved session logs in by sending its token as IDSESSIONDIRECT to
        // /LMS/login.php.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/LMS/login.php") && r.contains("IDSESSIONDIRECT=tok-alice-101")));
    }

    /** Waits for the login's worker thread, which has the server's reply, without running the UI thread. */
    static void joinLoginWorker() throws InterruptedException {
        // Threads are found by name; join waits for the worker to finish without idling the main
        // looper, so any UI work it posted stays queued until a test idles the looper.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("MainActivityDoLogin".equals(t.getName())) t.join();
        }
    }

    /** Blocks alice on the server. */
    void blockAlice() throws Exception {
        File users = new File(server.data, "users.json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(users.toPath())));
        // Marks the first user in users.json as blocked, so requests that come after this edit see
        // that user as blocked.
        all.getJSONObject(0).put("blocked", true);
        Files.write(users.toPath(), all.toString().getBytes());
    }

    @Test
    public void aUserBlockedBeforeTheFirstDownloadSeesTheNoticeAndTheFormComesBack() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, "alice@example.com", "wallstreet1");
        // Joining the worker before blocking lets the login request succeed, so the block is met
        // at the next step, before the first download.
        joinLoginWorker();
        blockAlice();

        waitFor("the blocked notice", () -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("blocked"));
        // The token is cleared, the form is enabled again and the progress container is hidden,
        // which puts the screen back in its form state.
        assertNull(app.session.token);
        assertTrue(login.findViewById(ViewIds.form_password).isEnabled());
        assertEquals(android.view.View.GONE, login.findViewById(ViewIds.ProgressBarContainer).getVisibility());
    }

    @Test
    public void aBlockedUsersSavedSessionKeepsTheEmailAndAsksForThePassword() throws Exception {
        assertNotNull(logIn("alice@example.com", "wallstreet1"));
        blockAlice();

        // Relaunching with the saved session meets the block: the notice shows, the email stays in
        // the form and only the password has to be typed again.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        waitFor("the blocked notice", () -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("blocked"));
        assertNull(app.session.token);
        assertEquals("alice@example.com", ((TextView) again.findViewById(ViewIds.form_email)).getText().toString());
        assertTrue(again.findViewById(ViewIds.form_password).isEnabled());
    }

    @Test
    public void offlineASavedFullSessionOpensAndTheOfflineErrorsShow() {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        TestSupport.setOnline(app, false);
        // Offline with no saved session, the login cannot start and asks for an internet
        // connection.
        typeAndLogIn(first, "dave@example.com", "wallstreet4");
        assertEquals(first.getString(StringResources.err_int_req_d), dialogMessage());

        TestSupport.setOnline(app, true);
        assertNotNull(logIn("dave@example.com", "wallstreet4"));
        // This user's record sets Spanish, which is applied both to LocaleHelper and to the app's
        // resource configuration.
        assertEquals("es", LocaleHelper.getLocaleCode());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TestSupport.setOnline(app, false);
        LoginActivity offline = Robolectric.setupActivity(LoginActivity.class);
        // Offline with a saved full session, the screen opens the main screen and finishes during
        // setup itself, with no waiting.
        assertTrue(offline.isFinishing());
        assertNotNull(nextStarted(offline, Webview1Activity.class));

        // Setting modeExpiration to 1 makes the saved session count as offline for too long, so
        // the next launch shows that error instead of opening.
        app.session.modeExpiration = 1;
        LoginActivity tooLong = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(tooLong.getString(StringResources.too_much_time_offline_det), dialogMessage());
    }

    @Test
    public void termsOfUseOpenInRegisterModeAndThePagesLoginLogsInByToken() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, "carol@example.com", "wallstreet3");
        Intent[] started = new Intent[1];
        // This user must accept the terms first; the intent is caught inside the lambda through a
        // one-slot array, since the lambda cannot assign a local variable.
        waitFor("the terms page", () -> (started[0] = nextStarted(login, Webview2Activity.class)) != null);
        Intent terms = started[0];
        assertTrue(login.isFinishing());
        // The progress notification must have been cancelled by the time the terms page opens.
        assertEquals("the progress notification is gone", 0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
        assertTrue(terms.getBooleanExtra("register", false));
        assertTrue(terms.getStringExtra("url").contains("/portal/termsofuse.php"));

        Webview2Activity page = Robolectric.buildActivity(Webview2Activity.class, terms).setup().get();
        // The terms page accepts them and then asks the app to log in with the token.
        LocalServerTest.get(server.baseUrl() + "/LMS/ajax.php?op=agreedTOS&IDSESSIONDIRECT=tok-carol-103", null);
        // Calling shouldInterceptRequest directly plays the page's request to the local
        // /rest/login address; the client reads userToken and userId from it and starts
        // LoginActivity with the token.
        shadowOf(page.getWebView()).getWebViewClient().shouldInterceptRequest(page.getWebView(),
                app.getLocalServerUrl() + "/rest/login?userToken=tok-carol-103&userId=103");
        waitFor("the login", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent byToken = nextStarted(page, LoginActivity.class);
        assertEquals("tok-carol-103", byToken.getStringExtra("userToken"));

        // Logging in by token fills the session from the server's record for this user: id 103,
        // home path, domain and log mode.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, byToken).setup().get();
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = nextStarted(again, Webview1Activity.class)) != null);
        assertEquals(103, app.session.userId);
        assertEquals("/LMS/inicio.php", app.session.homePath);
        assertEquals("wallstreet", app.session.domain);
        assertEquals("none", app.session.logMode);
        Robolectric.buildActivity(Webview1Activity.class, main[0]).setup();
        // The sleep gives the background sync real time to run; allowing at most three getdiff
        // requests in about 1.5 seconds shows that passes do not run back to back.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the background sync waits between passes",
                server.requests.stream().filter(r -> r.contains("op=getdiff")).count() <= 3);
    }

    @Test
    public void connectionLostBeforeTheTermsStepShowsANoticeAndGivesTheFormBack() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, "carol@example.com", "wallstreet3");
        // After the worker has its reply, the connection drops; idling the looper runs the posted
        // next step, which finds no connectivity, shows the toast and leaves the screen open with
        // the form enabled.
        joinLoginWorker();
        TestSupport.setOnline(app, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(login.getString(StringResources.help_no_connectivity_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(ViewIds.form_password).isEnabled());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void tooLittleFreeSpaceForTheFirstDownloadSaysHowMuchIsNeeded() {
        // The stats are 100 blocks in total with 10 free and 10 available, too little room for the
        // first download; the message must give the space needed in MB.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 10, 10);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, "alice@example.com", "wallstreet1");
        waitFor("the error", () -> dialogMessage() != null);
        assertTrue(dialogMessage(), dialogMessage().matches("There is not enough free space on the device\\. Space needed: [0-9.,]+ MB"));
    }

    @Test
    public void forgottenPasswordOpensItsPageOrAsksForAConnectionAndLegalNoticeOpensTheBrowser() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(ViewIds.text_forgotten_password).performClick();
        Intent page = nextStarted(login, Webview2Activity.class);
        // Online, the forgotten-password link opens inside the app with forgotpwd=1, while the
        // legal notice goes to an outside browser through ACTION_VIEW.
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "/LMS/login2.php?forgotpwd=1"));

        login.findViewById(ViewIds.disclaimer).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(server.baseUrl() + "/portal/avisolegal.php"));

        TestSupport.setOnline(app, false);
        login.findViewById(ViewIds.text_forgotten_password).performClick();
        // Offline, the same link shows the connection-required dialog instead of opening a page.
        assertEquals(login.getString(StringResources.require_connection), dialogMessage());
    }

    @Test
    public void aMovedContentFolderIsMovedBeforeLogin() throws Exception {
        assertNotNull(logIn("alice@example.com", "wallstreet1"));
        File old = new File(app.storageRoot);
        File elsewhere = Files.createTempDirectory("old-root").toFile();
        File oldData = new File(elsewhere, "data/LMS");
        oldData.mkdirs();
        Files.write(new File(oldData, "kept.htm").toPath(), "kept".getBytes());
        // The session now points at a different root that holds data/LMS/kept.htm, while the app's
        // own storage root stays at the old folder.
        app.session.storageRoot = elsewhere.getAbsolutePath();

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Both must hold: the next login moves the content into the app's storage root and points
        // the session back at it, and only then does the screen finish.
        waitFor("the move", () -> old.getAbsolutePath().equals(app.session.storageRoot) && login.isFinishing());
        assertTrue(new File(old, "data/LMS/kept.htm").exists());
    }

    @Test
    public void aStartUpErrorShowsTheDialogWhoseExitClosesTheApp() {
        // An error code set before launch makes the login show the generic unknown-error dialog in
        // place of the form flow.
        app.errorCode = AppConfig.ErrorCode.LOCAL_WEBSERVER_INIT;
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(login.getString(StringResources.error_unknown), dialogMessage());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.alert_dialog_ok_btn).performClick();
        // The dialog's OK starts CloseActivity from the application context, which is why the
        // app's shadow is checked rather than the activity's.
        waitFor("the close screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CloseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheLoginScreenClosesTheApp() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Back on the login screen starts CloseActivity and finishes the login; CloseActivity then
        // finishes itself during setup.
        login.onBackPressed();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(CloseActivity.class.getName(), close.getComponent().getClassName());
        assertTrue(login.isFinishing());
        CloseActivity closing = Robolectric.buildActivity(CloseActivity.class, close).setup().get();
        assertTrue(closing.isFinishing());
    }
}
