/*
 * Robolectric tests that drive content sync and offline packages through the app's own singletons,
 * ContentUpdater and DownloadManager, and through the web view's REST calls. Between steps they
 * edit the server's data directory to change what it offers. Results come back through a subclass
 * of the screen's update handler that records each status message in statuses, while waitFor runs
 * the main looper until a condition holds. Shadowed network capabilities switch the device to
 * mobile data, which brings up the size prompt, or take it offline. The server's request and
 * acknowledgement logs show which operations, scopes and byte ranges were sent.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.widget.TextView;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import android.os.Looper;
import android.os.Message;

import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadElement;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.config.AppConfig.CourseScope;
import com.pelvilio.base.config.AppConfig.SyncStatus;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.webview.BaseWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


/** Content sync and offline packages through the app's own objects, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {
    /**
     * Statuses in arrival order, shared by every handler this test creates. Callers find new
     * entries by comparing the list size before and after a pass.
     */
    final List<SyncStatus> statuses = new ArrayList<>();

    /** The screen's own sync-result handler, recording each pass's status. */
    Handler handler(Webview1Activity main) {
        return new BaseWebviewActivity.UpdateHandler(main) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what == 1 carry a status. Its int is an ordinal into
                // SyncStatus.values(), so the sender's order must match the enum. The super call
                // keeps the screen's normal handling.
                if (msg.what == 1) statuses.add(SyncStatus.values()[msg.getData().getInt("status")]);
                super.handleMessage(msg);
            }
        };
    }



    /**
     * First waits for any pass already running to end, so the new start is not answered as already
     * running. Then it starts a pass on the session's scope and returns the latest recorded status
     * once at least one new one has arrived.
     */
    SyncStatus sync(Webview1Activity main) {
        waitFor("the screen's own sync", () -> !ContentUpdater.getInstance().isRunning());
        int before = statuses.size();
        ContentUpdater.getInstance().startDownload(app.session.courseScope, false, handler(main), new ProgressNotifier(1, true), main);
        waitFor("the sync", () -> statuses.size() > before);
        return statuses.get(statuses.size() - 1);
    }

    /** A package bigger than a megabyte, as a download over mobile data asks about. */
    void bigPackageOverMobileData() throws Exception {
        // 1,600,000 bytes is above one megabyte. The fixed seed makes the content the same on
        // every run.
        byte[] big = new byte[1_600_000];
        new java.util.Random(7).nextBytes(big);
        Files.write(new File(server.data, "packages/lms/media/big.bin").toPath(), big);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Cellular transport with not-roaming makes the active network mobile data, the case in
        // which a large download is first put to the user.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    void answerThePrompt(String label) {
        // The size prompt is recognised by MB in its message. Only the button whose text equals
        // the label is clicked, so a label that matches neither button clicks nothing and leaves
        // the dialog open.
        waitFor("the size prompt", () -> TestSupport.dialogMessage() != null && TestSupport.dialogMessage().contains("MB"));
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        for (int id : new int[] {ViewIds.alert_dialog_ok_btn, ViewIds.alert_dialog_cancel_btn}) {
            TextView button = prompt.findViewById(id);
            if (label.equals(button.getText().toString())) button.performClick();
        }
    }

    @Test
    public void aLargeDownloadOnMobileDataAsksFirstAcceptGoesOnAndCancelAborts() throws Exception {
        // The media folder must exist before the big file is written into it.
        new File(server.data, "packages/lms/media").mkdirs();
        bigPackageOverMobileData();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TestSupport.typeAndLogIn(login, "alice@example.com", "wallstreet1");
        // Cancelling aborts the login's download: the form button is enabled again and the login
        // activity stays open.
        answerThePrompt(login.getString(StringResources.cancel));
        waitFor("the form back", () -> login.findViewById(ViewIds.form_button).isEnabled());
        assertFalse(login.isFinishing());

        TestSupport.typeAndLogIn(login, "alice@example.com", "wallstreet1");
        answerThePrompt(login.getString(StringResources.accept));
        waitFor("the main screen", login::isFinishing);
        // After accepting, the whole 1,600,000-byte file is installed under the data path.
        assertTrue(new File(UrlHelper.prependDataPath("/media/big.bin")).length() == 1_600_000);
    }

    /**
     * Null when the manager holds no element under that id, as after an uninstall.
     */
    DownloadElement element(String id) {
        return DownloadManager.getInstance().elementsById.get(id);
    }

    @Test
    public void offlinePackagesDownloadShowTheirStatusSurviveARestartAndUninstallKeepingSharedFiles() throws Exception {
        // Both packages carry the same coursePlayer/shared.css. Uninstalling one must then keep
        // the file the other still has.
        for (String pkg : new String[] {"course-42", "activity-7"}) {
            Files.write(new File(server.data, "packages/" + pkg + "/coursePlayer/shared.css").toPath(), "shared".getBytes());
        }
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        // A 100 ms retry delay keeps retries well inside the waits of this test.
        DownloadManager.getInstance().retryDelayMs = 100;

        // elemId=42 with elem=0 and elemId=7 with elem=1 become the elements course-42 and
        // activity-7, as the waits below look them up.
        WebScreensTest.rest(main.getWebView(), "offlinePackageDownload?elemId=42&elem=0&downloadType=1");
        WebScreensTest.rest(main.getWebView(), "offlinePackageDownload?elemId=7&elem=1&downloadType=1");
        waitFor("both packages", () -> element("course-42").status == DownloadElement.Status.UPDATED
                && element("activity-7") != null && element("activity-7").status == DownloadElement.Status.UPDATED);
        File course = new File(UrlHelper.toPhysicalPath("/coursePlayer/curso2_idcurso_42.htm"));
        File shared = new File(UrlHelper.toPhysicalPath("/coursePlayer/shared.css"));
        assertTrue(course.exists() && shared.exists());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("elemid=42&elem=course")));
        // The status call returns a JSON array with one entry per installed package, each holding
        // a status object whose code is the status name.
        org.json.JSONArray status = new org.json.JSONArray(WebScreensTest.rest(main.getWebView(), "status"));
        assertEquals(2, status.length());
        assertEquals("UPDATED", status.getJSONObject(0).getJSONObject("status").getString("code"));

        // A simulated restart. With the app threads stopped and the singleton cleared, init builds
        // a new manager, and course-42 must come back as UPDATED from what the old one saved.
        stopAppThreads();
        DownloadManager.instance = null;
        DownloadManager.getInstance().init();
        // The restored manager's delete loop finds nothing and ends, long before a user acts.
        DownloadManager.getInstance().deleterThread.join(2000);
        // The retry delay and the activity are fields of the old instance, so the new manager
        // needs both set again before the uninstall.
        DownloadManager.getInstance().retryDelayMs = 100;
        assertEquals(DownloadElement.Status.UPDATED, element("course-42").status);
        DownloadManager.getInstance().activity = main;

        WebScreensTest.rest(main.getWebView(), "offlinePackageUninstall?elemId=42&elem=0");
        // The element leaves the manager and its page file is deleted, but the shared file stays
        // because activity-7 still has it.
        waitFor("the uninstall", () -> element("course-42") == null);
        assertFalse(course.exists());
        assertTrue(shared.exists());
    }

    @Test
    public void aPausedPackageWaitsAndContinuesAndANewerServerPackageIsQueued() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        DownloadManager.getInstance().retryDelayMs = 100;
        TestSupport.setOnline(app, false);
        WebScreensTest.rest(main.getWebView(), "offlinePackageDownload?elemId=42&elem=0&downloadType=1");
        // Offline, the first try records NO_CONNECTION instead of completing.
        waitFor("a try offline", () -> element("course-42").error == DownloadElement.ErrorType.NO_CONNECTION);
        WebScreensTest.rest(main.getWebView(), "offlinePackagePauseDownload?elemId=42&elem=0");
        // Pausing sets PAUSED and also takes the element out of the update queue.
        assertEquals(DownloadElement.Status.PAUSED, element("course-42").status);
        assertFalse(DownloadManager.getInstance().updateQueue.contains("course-42"));
        TestSupport.setOnline(app, true);
        // Coming back online must not resume a paused package. The sleep gives a retry due after
        // 100 ms the chance to run before the status is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadElement.Status.PAUSED, element("course-42").status);

        // Only an explicit continue resumes the download. The installed copy's lastUpdate is kept
        // so the later update can be detected.
        WebScreensTest.rest(main.getWebView(), "offlinePackageContinueDownload?elemId=42&elem=0");
        waitFor("the package", () -> element("course-42").status == DownloadElement.Status.UPDATED);
        long installed = element("course-42").lastUpdate;

        File page = new File(server.data, "packages/course-42/coursePlayer/curso2_idcurso_42.htm");
        Files.write(page.toPath(), "<h1>Course 42, second edition</h1>".getBytes());
        // The modified time is set five seconds ahead, so the server's page is newer than the
        // installed copy. The general pass itself reports NO_UPDATES, while the newer package is
        // queued and installed afterwards. That raises lastUpdate and lets the local server serve
        // the second edition.
        page.setLastModified(System.currentTimeMillis() + 5000);
        assertEquals(SyncStatus.NO_UPDATES, sync(main));
        waitFor("the update", () -> element("course-42").lastUpdate > installed);
        assertTrue(LocalServerTest.get(app.getLocalServerUrl() + "/coursePlayer/curso2_idcurso_42.htm", null)[1].contains("second edition"));
    }

    @Test
    public void aForcedResyncDownloadsEverythingAgainARunningPassSaysSoToAnotherAndStoppingItAbortsIt() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        // Clearing the log leaves only the resync's requests to check.
        server.requests.clear();
        File inicio = new File(UrlHelper.toPhysicalPath("/LMS/inicio_.htm"));
        // The content file is deleted so that its return shows the forced pass reinstalling files
        // that did not change on the server.
        inicio.delete();
        Handler results = handler(main);
        // The resync runs on its own thread, and the pass counts as finished once that thread
        // ends.
        Thread restart = new Thread(() -> ContentUpdater.getInstance().restartDownload(results, new ProgressNotifier(1, true), main));
        restart.start();
        waitFor("the resync", () -> !restart.isAlive());
        // A forced pass asks for the lms2 scope with forced=1 and fetches a zip under /zips/lms-.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("scope=lms2&forced=1")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/zips/lms-")));
        assertTrue(inicio.exists());

        new File(server.data, "packages/lms/media").mkdirs();
        bigPackageOverMobileData();
        int before = statuses.size();
        ContentUpdater.getInstance().startDownload(CourseScope.LMS, true, handler(main), new ProgressNotifier(1, true), main);
        // No button has this label, so the size prompt stays open and the first pass keeps running
        // while it waits.
        answerThePrompt("none: it stays open");
        // A second start while the first pass runs is answered with WORKING and the downloading
        // toast rather than with a new pass.
        ContentUpdater.getInstance().startDownload(CourseScope.LMS, false, handler(main), new ProgressNotifier(1, true), main);
        waitFor("the already running answer", () -> statuses.size() > before);
        assertEquals(SyncStatus.WORKING, statuses.get(before));
        assertEquals(main.getString(StringResources.downloading_off_d), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Stopping the thread ends the waiting pass, and its last status is ABORTED.
        ContentUpdater.getInstance().stopThread();
        waitFor("the abort", () -> statuses.size() > before + 1);
        assertEquals(SyncStatus.ABORTED, statuses.get(statuses.size() - 1));
    }

    @Test
    public void aUserBlockedByTheServerGetsTheNoticeAndGoesBackToLogin() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        File users = new File(server.data, "users.json");
        // Inserts a blocked flag into the user's record next to its newMessages field. The replace
        // works only while that exact text is in users.json.
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("\"newMessages\": 2,", "\"newMessages\": 2, \"blocked\": true,").getBytes());

        ContentUpdater.getInstance().startDownload(app.session.courseScope, false, handler(main), new ProgressNotifier(1, true), main);
        waitFor("the notice", () -> TestSupport.dialogMessage() != null && TestSupport.dialogMessage().contains("blocked"));
        // The session token is already cleared while the notice shows. Confirming it finishes the
        // screen and starts the login activity.
        assertEquals(null, app.session.token);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alert_dialog_ok_btn).performClick();
        assertTrue(main.isFinishing());
        assertTrue(TestSupport.nextStarted(main, LoginActivity.class) != null);
    }

    @Test
    public void aPartZipResumesWithARange() throws Exception {
        // The diff is fetched straight from the server with last_update=0, so the first zip it
        // lists is one a fresh install needs.
        org.json.JSONObject diff = new org.json.JSONObject(LocalServerTest.get(server.baseUrl()
                + "/LMS/downloaderPlus.php?op=getdiff&last_update=0&scope=lms&forced=0&synchromode=1&IDSESSIONDIRECT=tok-alice-101", null)[1]);
        org.json.JSONObject zip = diff.getJSONArray("files").getJSONObject(0);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(zip.getString("url")).openConnection();
        byte[] bytes = c.getInputStream().readAllBytes();
        // SHA-1 as 40 lowercase hex digits, zero-padded on the left. With a matching digest,
        // downloadToFileVerified keeps the whole download.
        String sha1 = String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(bytes)));
        assertEquals(bytes.length, com.pelvilio.base.http.HttpTask.downloadToFileVerified(zip.getString("url"), 30, app.tmpPath + "verified.zip", null, sha1).length());
        File downloads = new File(app.downloadsPath, "generic");
        downloads.mkdirs();
        String name = zip.getString("url").substring(zip.getString("url").lastIndexOf('/') + 1);
        // Half the zip left as name.tmp in downloads/generic makes the login's sync resume it. The
        // server log must show a range request from half the length to the end; for a 1,000-byte
        // zip that is bytes=500-.
        Files.write(new File(downloads, name + ".tmp").toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));

        TestSupport.mainScreen("alice@example.com", "wallstreet1");
        assertTrue(LocalServerTest.get(app.getLocalServerUrl() + "/LMS/inicio_.htm", null)[1].contains("Home"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/zips/" + name) && r.endsWith("[bytes=" + bytes.length / 2 + "-]")));
    }

    @Test
    public void aStaleZipWhoseDigestDiffersIsFetchedAgain() throws Exception {
        org.json.JSONObject zip = new org.json.JSONObject(LocalServerTest.get(server.baseUrl()
                + "/LMS/downloaderPlus.php?op=getdiff&last_update=0&scope=lms&forced=0&synchromode=1&IDSESSIONDIRECT=tok-alice-101", null)[1])
                .getJSONArray("files").getJSONObject(0);
        String name = zip.getString("url").substring(zip.getString("url").lastIndexOf('/') + 1);
        File downloads = new File(app.downloadsPath, "generic");
        downloads.mkdirs();
        // A file of the listed size sits under the final name. Because its digest differs, the
        // sync requests the whole zip again, with no range, and the content still installs.
        Files.write(new File(downloads, name).toPath(), new byte[zip.getInt("size")]);

        TestSupport.mainScreen("alice@example.com", "wallstreet1");
        assertTrue(server.requests.stream().anyMatch(r -> r.equals("/zips/" + name)));
        assertTrue(LocalServerTest.get(app.getLocalServerUrl() + "/LMS/inicio_.htm", null)[1].contains("Home"));
    }

    @Test
    public void theServersSecondDiffAfterAPackageChangesListsJustThatPackage() throws Exception {
        String diffUrl = server.baseUrl() + "/LMS/downloaderPlus.php?op=getdiff&scope=all&forced=0&synchromode=0&IDSESSIONDIRECT=tok-alice-101&last_update=";
        // From 0, the scope-all diff lists three zips. Asking again from the version it returns
        // lists none.
        org.json.JSONObject first = new org.json.JSONObject(LocalServerTest.get(diffUrl + 0, null)[1]);
        assertEquals(3, first.getJSONArray("files").length());
        long version = first.getLong("version");
        assertEquals(0, new org.json.JSONObject(LocalServerTest.get(diffUrl + version, null)[1]).getJSONArray("files").length());

        File page = new File(server.data, "packages/course-42/coursePlayer/curso2_idcurso_42.htm");
        // Moving the page's modified time 1000 past the version makes the next diff list only the
        // course-42 zip, since version and file times are compared on the same millisecond scale.
        page.setLastModified(version + 1000);
        org.json.JSONObject second = new org.json.JSONObject(LocalServerTest.get(diffUrl + version, null)[1]);
        assertEquals(1, second.getJSONArray("files").length());
        assertTrue(second.getJSONArray("files").getJSONObject(0).getString("url").contains("/zips/course-42-"));
    }

    @Test
    public void aPassThatBringsOnlyAChangedUserFileInstallsIt() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        File notes = new File(server.data, "useruploads/101/localdata/r/w/7/notes.txt");
        Files.write(notes.toPath(), "Notes changed on the server.\n".getBytes());
        // Only a user upload changed, dated five seconds ahead. The pass must copy it into
        // localdata without requesting any zip.
        notes.setLastModified(System.currentTimeMillis() + 5000);
        server.requests.clear();

        assertEquals(SyncStatus.OK, sync(main));
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/zips/")));
        assertEquals("Notes changed on the server.\n",
                new String(Files.readAllBytes(new File(UrlHelper.prependDataPath("/localdata/r/w/7/notes.txt")).toPath())));
    }

    @Test
    public void aGeneralSyncUploadsLocalChangesDownloadsWhatChangedAndASecondOneFindsNothing() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        // The login's message check sends lastsyncro as epoch seconds of this timestamp, parsed in
        // the default time zone, and lastSync is still 0 afterwards.
        long lastSyncro = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20261216120000").getTime() / 1000;
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=lastmessagesupdate&lastsyncro=" + lastSyncro)));
        assertEquals(0, app.session.lastSync);
        // The short sleep gives the new recording a modified time later than the sync that just
        // ended.
        Thread.sleep(10);
        File take = new File(UrlHelper.prependDataPath("/localdata/r/w/7/take.mp3"));
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), "recorded".getBytes());
        long lastUpdate = app.session.lastUpdate;
        server.requests.clear();

        assertEquals(SyncStatus.OK, sync(main));
        // The pass uploads with sendzip, skips the message check, asks for the diff since the
        // saved lastUpdate in scope all, and then acknowledges with status OK.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=sendzip")));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("op=lastmessagesupdate")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=getdiff&last_update=" + lastUpdate + "&scope=all")));
        assertTrue(new File(server.uploads, "101/localdata/r/w/7/take.mp3").exists());
        assertEquals("Notes recorded for activity 7.\n",
                new String(Files.readAllBytes(new File(UrlHelper.prependDataPath("/localdata/r/w/7/notes.txt")).toPath())));
        assertTrue(app.session.lastUpdate > lastUpdate);
        assertTrue(server.acknowledgements.get(server.acknowledgements.size() - 1).contains("status=OK&scope=all"));

        server.requests.clear();
        int acks = server.acknowledgements.size();
        // With nothing changed, a second pass asks from the new lastUpdate, downloads no zips or
        // uploads and sends no acknowledgement.
        SyncStatus second = sync(main);
        assertEquals(SyncStatus.NO_UPDATES, second);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("last_update=" + app.session.lastUpdate)));
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/zips/") || r.startsWith("/useruploads/")));
        assertEquals(acks, server.acknowledgements.size());

        TestSupport.setOnline(app, false);
        // Offline, a pass ends with NO_CONNECTION.
        assertEquals(SyncStatus.NO_CONNECTION, sync(main));
    }
}
