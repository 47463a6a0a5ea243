/*
 * Checks the local HTTP server that serves stored content to the app's web views. store writes
 * each file where the content updater would put it, encrypting it when AppHelper marks the path as
 * encrypted, and get fetches it back over a plain HttpURLConnection. Every test needs a session
 * first, because store encrypts with the session's key. The second test shows that the server
 * follows the data folder that updatePaths last derived.
 */
package com.pelvilio.wallstreet;

import static org.junit.Assert.assertEquals;

import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The local web server that feeds the web views, as BlinkApp starts it. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest extends AppTestBase {

    @Before
    public void setUp() {
        // store reads the decrypt key from this session, so it must exist before any file is
        // written.
        app.session = NativeContentTest.newSession();
    }

    /** Stores a file where ContentUpdater would put the content path, encrypted as AppHelper.isEncryptedPath decides. */
    static void store(String path, String text) throws Exception {
        // toPhysicalPath turns the content path into the file under the app's current data folder.
        File file = new File(UrlHelper.toPhysicalPath(path));
        file.getParentFile().mkdirs();
        if (AppHelper.isEncryptedPath(file.getPath())) {
            // Encryption goes from file to file: the plain text goes into a sibling .tmp file,
            // EncryptFile writes the encrypted copy at the real path with the session key, and the
            // .tmp file is deleted so that only the encrypted copy remains.
            File plain = new File(file.getPath() + ".tmp");
            Files.write(plain.toPath(), text.getBytes(StandardCharsets.UTF_8));
            BlinkApp.EncryptFile(plain.getPath().getBytes(), file.getPath().getBytes(),
                    ((BlinkApp) RuntimeEnvironment.getApplication()).session.decryptKey());
            plain.delete();
        } else {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String[] get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        int code = c.getResponseCode();
        // getInputStream throws for error statuses, so codes from 400 up are read from the error
        // stream, which can be null and then gives an empty body.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(code), body, c.getContentType()};
    }

    @Test
    public void servesStoredFilesDecryptedWithRangesAndMissingOnesAs404() throws Exception {
        store("/LMS/page.htm", "<h1>Encrypted page</h1>");
        store("/media/song.mp3", "0123456789");

        // The body equals the text that was stored, so whatever store encrypted is decrypted by
        // the server; the type follows the .htm name.
        String[] page = get(app.getLocalServerUrl() + "/LMS/page.htm", null);
        assertEquals("200", page[0]);
        assertEquals("<h1>Encrypted page</h1>", page[1]);
        assertEquals("text/html", page[2]);

        // The Range bytes=2-5 is inclusive, so offsets 2 to 5 of "0123456789" give "2345" with
        // status 206; without a Range the same file gives 200.
        String[] slice = get(app.getLocalServerUrl() + "/media/song.mp3", "bytes=2-5");
        assertEquals("206", slice[0]);
        assertEquals("2345", slice[1]);
        assertEquals("200", get(app.getLocalServerUrl() + "/media/song.mp3", null)[0]);
        assertEquals("404", get(app.getLocalServerUrl() + "/LMS/missing.htm", null)[0]);
    }

    @Test
    public void afterUpdatePathsTheServerServesTheNewFolder() throws Exception {
        File moved = Files.createTempDirectory("moved").toFile();
        app.session.storageRoot = moved.getAbsolutePath();
        // updatePaths rebuilds dataPath from the session's storage root as that root plus
        // "/data/"; store runs after it so the file lands in the new folder.
        app.updatePaths();
        store("/LMS/moved.htm", "moved here");

        assertEquals(moved.getAbsolutePath() + "/data/", app.dataPath);
        // The running server serves from the new folder without being restarted.
        assertEquals("moved here", get(app.getLocalServerUrl() + "/LMS/moved.htm", null)[1]);
    }
}
