package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig.SyncStatus;
import com.pelvilio.base.helpers.UrlHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Content sync and offline packages through the app's own objects, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {
    BlinkApp app;
    StandInServer server;
    final List<SyncStatus> statuses = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) statuses.add(SyncStatus.values()[msg.getData().getInt("status")]);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = (BlinkApp) RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    SyncStatus sync(Webview1Activity main) {
        waitFor("the screen's own sync", () -> !ContentUpdater.getInstance().isRunning());
        int before = statuses.size();
        ContentUpdater.getInstance().startDownload(app.session.settings, false, handler, new ProgressNotifier(1, true), main);
        waitFor("the sync", () -> statuses.size() > before);
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void aGeneralSyncUploadsLocalChangesDownloadsWhatChangedAndASecondOneFindsNothing() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
        waitFor("the screen's own sync", () -> !ContentUpdater.getInstance().isRunning());
        Thread.sleep(10);
        File take = new File(UrlHelper.prependDataPath("/localdata/r/w/7/take.mp3"));
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), "recorded".getBytes());
        app.session.expiresAt = 20261216120000L;
        waitFor("the screen's own sync", () -> !ContentUpdater.getInstance().isRunning());
        long lastUpdate = app.session.lastUpdate;
        server.requests.clear();

        assertEquals(SyncStatus.OK, sync(main));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=sendzip")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=lastmessagesupdate")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("op=getdiff&last_update=" + lastUpdate + "&scope=all")));
        assertTrue(new File(server.uploads, "101/localdata/r/w/7/take.mp3").exists());
        assertEquals("Notes recorded for activity 7.\n",
                new String(Files.readAllBytes(new File(UrlHelper.prependDataPath("/localdata/r/w/7/notes.txt")).toPath())));
        assertTrue(app.session.lastUpdate > lastUpdate);
        assertEquals(0, app.session.expiresAt);
        assertTrue(server.acknowledgements.get(server.acknowledgements.size() - 1).contains("status=OK&scope=all"));

        server.requests.clear();
        int acks = server.acknowledgements.size();
        SyncStatus second = sync(main);
        assertEquals(SyncStatus.NO_UPDATES, second);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("last_update=" + app.session.lastUpdate)));
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/zips/") || r.startsWith("/useruploads/")));
        assertEquals(acks, server.acknowledgements.size());

        TestSupport.setOnline(app, false);
        assertEquals(SyncStatus.NO_CONNECTION, sync(main));
    }
}
