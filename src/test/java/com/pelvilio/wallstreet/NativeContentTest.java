/*
 * Calls the app's unzip, decryption, key and digest helpers directly on files in a temporary
 * folder, with no screens involved. setUp gives the application a fresh session, and the plain
 * form of its key is passed to the helpers. zip builds an archive whose entries are encrypted with
 * a chosen content key, so a test can install it with the right key, a wrong one or an entry path
 * that leaves the target folder. The checks look at disk: which files exist, which stay encrypted
 * and which read back as plain text.
 */
package com.pelvilio.wallstreet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.structs.ActivityParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;

/** The native library as the app calls it: unzip and decrypt, session keys, digests. */
@RunWith(RobolectricTestRunner.class)
public class NativeContentTest extends AppTestBase {
    /**
     * A new temporary folder for each test, holding the archives and the unzip targets.
     */
    File work;

    @Before
    public void setUp() throws Exception {
        // Replaces the application's session, so the keys used below come from a session made for
        // this test.
        app.session = newSession();
        work = Files.createTempDirectory("native").toFile();
    }

    /**
     * Builds a session with a newly generated key and the application's storage root; the other
     * constructor arguments are fixed values these tests do not inspect.
     */
    static ActivityParams newSession() {
        ActivityParams session = new ActivityParams(101, "tok", 3, 0L, 0L, "/LMS/inicio.php", AppConfig.CourseScope.LMS,
                0L, 0L, 0, BlinkApp.GenerarKey(), false, 0L, 0L, 0, "", 0, "en", true, false, 0, "none", null, null,
                ((BlinkApp) RuntimeEnvironment.getApplication()).storageRoot);
        return session;
    }

    /**
     * Writes content.zip in work from name and text pairs, replacing any earlier one; each text is
     * encrypted with contentKey before it is stored. An odd argument count fails on the missing
     * text.
     */
    File zip(String contentKey, String... namesAndTexts) throws Exception {
        File zip = new File(work, "content.zip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // A fixed IV keeps the test deterministic: a wrong key then fails its padding every time.
                zos.write(StandInServer.encrypt(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8), contentKey, new byte[16]));
                zos.closeEntry();
            }
        }
        // The archive is assembled in memory and written to disk in one step.
        Files.write(zip.toPath(), out.toByteArray());
        return zip;
    }

    @Test
    public void zipEntriesInstallAsSessionKeyWebFilesAndPlainLocalData() throws Exception {
        File dst = new File(work, "unzip");
        // The plain session key, which the installed web files are stored under.
        byte[] sessionKey = app.session.decryptKey();
        int count = HelperUtils.unzipAndDecrypt(zip("content-key", "LMS/page.htm", "<h1>Page</h1>", "localdata/r/w/1/a.txt", "notes"),
                dst, "content-key".getBytes(), sessionKey, null);

        // Both entries are counted: the web page and the localdata file.
        assertEquals(2, count);
        File page = new File(dst, AppHelper.toStoredPath("LMS/page.htm"));
        // Web files are stored under two folders of two hex digits each, ahead of their app path,
        // as toStoredPath maps them.
        assertTrue(page.getPath().matches(".*/[0-9a-f]{2}/[0-9a-f]{2}/LMS/page\\.htm"));
        // The page on disk must not be the plain text; readFileText below decrypts it back.
        assertFalse("kept encrypted", "<h1>Page</h1>".equals(new String(Files.readAllBytes(page.toPath()))));
        assertEquals("<h1>Page</h1>", BridgeUtils.readFileText(page.getPath()));
        // Files under localdata are written plain at their own path, without the hex folders.
        assertEquals("notes", new String(Files.readAllBytes(new File(dst, "localdata/r/w/1/a.txt").toPath())));
        // No temporary file may remain once an entry is complete.
        assertFalse(new File(dst, "LMS/page.htm.tmp").exists());
    }

    @Test
    public void aWrongContentKeyFailsAndLeavesNoOutput() throws Exception {
        File dst = new File(work, "unzip");
        try {
            // The call must throw; the catch then checks that no page was left at its stored path.
            HelperUtils.unzipAndDecrypt(zip("content-key", "LMS/page.htm", "<h1>Page</h1>"), dst, "other-key".getBytes(),
                    app.session.decryptKey(), null);
            fail("a wrong key must fail");
        } catch (Exception expected) {
            assertFalse(new File(dst, AppHelper.toStoredPath("LMS/page.htm")).exists());
        }
    }

    @Test
    public void aZipEntryOutsideTheFolderIsRefusedBeforeAnythingIsWritten() throws Exception {
        File dst = new File(work, "unzip");
        try {
            // The entries are encrypted with an empty content key and null is passed as the unzip
            // key; the second entry climbs out of dst through its two .. steps.
            HelperUtils.unzipAndDecrypt(zip("", "LMS/ok.htm", "ok", "../../escape.htm", "bad"), dst, null, app.session.decryptKey(), null);
            fail("an escaping entry must be refused");
        } catch (Exception expected) {
            assertFalse(new File(work, "escape.htm.tmp").exists());
            // The earlier valid entry must not be left installed either.
            assertFalse(new File(dst, AppHelper.toStoredPath("LMS/ok.htm")).exists());
        }
    }

    @Test
    public void theSessionKeyIsStoredProtectedAndComesBack() {
        byte[] plain = BlinkApp.GenerarKey();
        ActivityParams session = new ActivityParams(1, "t", 3, 0L, 0L, "", AppConfig.CourseScope.LMS, 0L, 0L, 0, plain, false,
                0L, 0L, 0, "", 0, "en", true, false, 0, "none", null, null, null);
        // The session keeps its key in a protected form, so the key field differs from the plain
        // bytes while decryptKey returns them.
        assertFalse(java.util.Arrays.equals(plain, session.key));
        assertArrayEquals(plain, session.decryptKey());
        // GenerarKey gives 16 bytes, and two calls give different keys.
        assertEquals(16, plain.length);
        assertFalse(java.util.Arrays.equals(plain, BlinkApp.GenerarKey()));
    }

    @Test
    public void digestsAreLowercaseHexAndMissingFilesGiveNull() throws Exception {
        File abc = new File(work, "abc.txt");
        Files.write(abc.toPath(), "abc".getBytes());
        // The expected values are the MD5 and SHA-1 digests of the bytes abc in lowercase hex;
        // GetSHA1FromFile takes the path as bytes and returns the hex text as bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppHelper.fileMd5(abc.getPath()));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new String(BlinkApp.GetSHA1FromFile(abc.getPath().getBytes())));
        // A missing file gives null from fileMd5 and DecryptFromFileToData and false from Unzip,
        // not an exception.
        assertNull(AppHelper.fileMd5(new File(work, "missing").getPath()));
        assertNull(BlinkApp.DecryptFromFileToData(new File(work, "missing").getPath().getBytes(), app.session.decryptKey()));
        assertFalse(BlinkApp.Unzip(new File(work, "missing.zip").getPath().getBytes(), work.getPath().getBytes()));
    }

    @Test
    public void aDownloadedWebResourceIsStoredWithTheSessionKey() throws Exception {
        File target = new File(work, "terms.html");
        // The server's terms page is downloaded to target: the raw bytes must not contain its
        // text, while readFileText decrypts them back to it.
        assertTrue(BridgeUtils.downloadResource(server.baseUrl() + "/portal/termsofuse.php", target.getPath()));
        assertTrue(BridgeUtils.readFileText(target.getPath()).contains("Terms of use"));
        assertFalse(new String(Files.readAllBytes(target.toPath())).contains("Terms of use"));
        // A path the server has no page for makes downloadResource return false.
        assertFalse(BridgeUtils.downloadResource(server.baseUrl() + "/no/such.html", new File(work, "x.html").getPath()));
    }
}
