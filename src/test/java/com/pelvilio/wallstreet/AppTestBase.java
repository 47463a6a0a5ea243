package com.pelvilio.wallstreet;

import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.classes.ElementDeleter;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.DefaultImageLoader;
import com.pelvilio.base.helpers.LocaleHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.webview.WebViewTabManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Ends the app's "process" after each test: Robolectric keeps static fields between tests, so the
 * app's singletons and threads are stopped and cleared as a process end would.
 */
public abstract class AppTestBase {
    protected BlinkApp app;
    protected StandInServer server;

    /** The app as the host created it, pointed at a fresh stand-in server. */
    @Before
    public void startServer() throws Exception {
        app = (BlinkApp) RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        stopAppThreads();
        if (app.localServer != null) app.localServer.stop();
        ContentUpdater.instance = null;
        DownloadManager.instance = null;
        ElementDeleter.instance = null;
        WebViewTabManager.instance = null;
        DefaultImageLoader.instance = null;
        HttpTask.enabled = true;
        LocaleHelper.locale = null;
    }

    /** Stops the sync pass and the download manager's loops, as the process end does. */
    protected static void stopAppThreads() throws InterruptedException {
        if (ContentUpdater.instance != null) ContentUpdater.instance.stopThread();
        DownloadManager manager = DownloadManager.instance;
        if (manager != null && manager.updateQueue != null) {
            manager.updateQueue.clear();
            manager.deleteQueue.clear();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (java.util.Arrays.asList("LoopUpdater", "updaterManagerLoopThread", "deleteManagerLoopThread", "SynchThread").contains(t.getName())) {
                t.interrupt();
                t.join(2000);
            }
        }
    }
}
