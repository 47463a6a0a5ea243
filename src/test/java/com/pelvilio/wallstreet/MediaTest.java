/*
 * Drives the main screen's media commands under Robolectric. Most tests send a command through
 * WebScreensTest.rest and then check the views, the started intents or the shadows' state that the
 * command leaves behind. The media helper gives an app path a physical file and registers it with
 * ShadowMediaPlayer, so a test must call it before it asks for that path. The recording and
 * picture tests follow the intent a command starts, build that activity themselves and play the
 * device's part by writing the take or the picture. They then hand the result back to the main
 * screen and check the script it loads.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.nextStarted;
import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.RecordAudioActivity;
import com.pelvilio.base.activity.VideoActivity;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.helpers.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;


import com.pelvilio.base.webview.WebViewTabManager;

/** Audio, video, image, recording and picture screens; Robolectric's shadows play the devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {
    /**
     * The main screen under test; setUp assigns a new one before every test.
     */
    Webview1Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.mainScreen("alice@example.com", "wallstreet1");
    }


    /** A stored media file, known to the host's media player as 95 s long. */
    File media(String path) throws Exception {
        // Maps the app-relative path through UrlHelper.toPhysicalPath, so the file lands where the
        // app resolves the same path.
        File file = new File(UrlHelper.toPhysicalPath(path));
        file.getParentFile().mkdirs();
        // Only the file's presence matters: the bytes are not real media, since the shadow player
        // takes its facts from the registered MediaInfo.
        Files.write(file.toPath(), "media".getBytes());
        // Registers a 95000 ms duration and a preparation delay of 0 for the data source built
        // from the file's path, so prepare completes at once; 95000 ms is 1 min 35 s, which the
        // time label shows as 01:35.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(95000, 0));
        return file;
    }

    @Test
    public void theAudioBarPlaysWithTimesAndSeekAndIsReleasedByStopCloseAudioAndPause() throws Exception {
        media("/media/bell.mp3");
        WebScreensTest.rest(main.getWebView(), "audio?url=/media/bell.mp3");
        // The right-hand label shows the total duration once the player is prepared, so waiting
        // for 01:35 waits for preparation rather than for a fixed delay.
        waitFor("the player", () -> "01:35".equals(((TextView) main.findViewById(ViewIds.timeright)).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.audioParent).getVisibility());
        assertTrue(main.audioPlayer.mediaPlayer.isPlaying());
        SeekBar seek = main.findViewById(ViewIds.audio_progress);
        // The bar's range is the duration in milliseconds, 0 to 95000.
        assertEquals(95000, seek.getMax());
        // setProgress alone is not a drag, so the test calls the bar's listener around it as a
        // touch would: start tracking, move to 30000 ms, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(30000);
        drag.onStopTrackingTouch(seek);
        // Waiting for a position of at least 30000 ms tolerates the playback that continues after
        // the seek.
        waitFor("the seek", () -> main.audioPlayer.mediaPlayer.getCurrentPosition() >= 30000);
        // After the seek the left label reads 00:30 or a few seconds more; matching the prefix
        // 00:3 allows for that drift.
        waitFor("the time label", () -> ((TextView) main.findViewById(ViewIds.timeleft)).getText().toString().startsWith("00:3"));
        main.findViewById(ViewIds.audio_pause).performClick();
        assertFalse(main.audioPlayer.mediaPlayer.isPlaying());
        main.findViewById(ViewIds.audio_stop).performClick();
        // Runs the work posted to the main looper, so whatever the stop queued has happened before
        // the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(ViewIds.audioParent).getVisibility());

        Thread.sleep(1800);
        WebScreensTest.rest(main.getWebView(), "audio?url=/media/bell.mp3");
        waitFor("the player again", () -> main.audioPlayer != null && main.audioPlayer.mediaPlayer != null);
        WebScreensTest.rest(main.getWebView(), "closeAudio");
        assertEquals(View.GONE, main.findViewById(ViewIds.audioParent).getVisibility());

        Thread.sleep(1800);
        // The media command with an .mp3 URL also ends up in the audio player, as the wait below
        // confirms.
        WebScreensTest.rest(main.getWebView(), "media?url=/media/bell.mp3");
        waitFor("the player a third time", () -> main.audioPlayer != null && main.audioPlayer.mediaPlayer != null);
        // Pausing the activity directly, as the system does when the screen is left, must hide the
        // bar too.
        main.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(ViewIds.audioParent).getVisibility());
    }

    @Test
    public void videosPlayInTheVideoScreenWithItsCloseItem() throws Exception {
        File clip = media("/media/clip.mp4");
        WebScreensTest.rest(main.getWebView(), "video?url=/media/clip.mp4");
        Intent intent = nextStarted(main, VideoActivity.class);
        // The video screen receives the physical path, not the app-relative /media/clip.mp4 of the
        // command.
        assertEquals(clip.getPath(), intent.getStringExtra("url"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The shadow VideoView records its URI as a string; a null string maps to null, so a
        // missing URI fails as a mismatch instead of a NullPointerException.
        assertEquals(Uri.fromFile(clip), shadowOf((android.widget.VideoView) video.findViewById(ViewIds.videoView)).getVideoURIString() == null
                ? null : Uri.parse(shadowOf((android.widget.VideoView) video.findViewById(ViewIds.videoView)).getVideoURIString()));
        // Builds the video screen's options menu into a RoboMenu, so its first item, the close
        // item, can be clicked without an action bar.
        RoboMenu menu = new RoboMenu(video);
        video.onCreateOptionsMenu(menu);
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
        assertTrue(video.isFinishing());
    }

    @Test
    public void aRecordingIsTakenPlayedUploadedAndReturnedToThePage() throws Exception {
        // Asks for a recording with a file name, an upload script, a 5 s limit, the page's
        // callback name, an element id and an activity id that later appears in the take's path.
        WebScreensTest.rest(main.getWebView(), "saveAudio?name=take1.m4a&script=/LMS/uploadAudio.php&maxsecs=5&callback=onSaved&id=b1&idActivity=7");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecordAudioActivity.class.getName(), intent.getComponent().getClassName());

        // The permission is granted before the recorder is built, because a denied permission
        // closes it, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
        // Done before anything is recorded must be refused with a dialog.
        recorder.findViewById(ViewIds.done).performClick();
        assertEquals(recorder.getString(StringResources.record_audio_error_no_audio_recorded), TestSupport.dialogMessage());

        recorder.findViewById(ViewIds.start).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(ViewIds.stop).getVisibility());
        // The shadow recorder produces no file, so the test writes the take where it is expected:
        // under the data path, localdata/r/w, the idActivity 7 from the command and the requested
        // name.
        File take = new File(app.dataPath + "localdata/r/w/7/take1.m4a");
        Files.write(take.toPath(), "sound".getBytes());
        // Plays the platform reporting that maxsecs ran out by calling the recorder's info
        // listener; a notice must appear and the start button must be offered again.
        recorder.infoListener.onInfo(recorder.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(recorder.getString(StringResources.record_audio_max_time_reached), TestSupport.dialogMessage());
        assertEquals(View.VISIBLE, recorder.findViewById(ViewIds.start).getVisibility());

        recorder.findViewById(ViewIds.done).performClick();
        // isFinishing is polled because the upload started by done completes later.
        waitFor("the upload", recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // The callback gets the function name, the unquoted element id and the uploaded name in
        // quotes, for example onSaved(b1,"upload12.mp3").
        assertTrue(result.getStringExtra("jscallback"), result.getStringExtra("jscallback").matches("onSaved\\(b1,\"upload\\d+\\.mp3\"\\)"));
        // Delivering the recorder's result to the main screen must run the callback in its web
        // view, seen there as the last loaded URL.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        assertTrue(shadowOf(main.getWebView()).getLastLoadedUrl().contains("onSaved(b1,"));
    }

    /** The host's gallery: a picked picture's content URI answers its file path in "_data". */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * The file whose path every query answers; a test must set it before the provider is
         * queried, or query dereferences null.
         */
        static File picked;

        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection: any query gets a one-row cursor whose single
         * column _data holds picked's path.
         */
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {picked.getPath()});
            return c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 400 x 300 picture of one solid color as PNG and closes the stream, so callers hand
     * over a stream they do not close themselves.
     */
    static void writePicture(java.io.OutputStream out) throws Exception {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.rgb(34, 54, 101));
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndTheProfilePhotoIsStoredAndReloaded() throws Exception {
        // Encoding the callback keeps &id=img1 inside its value instead of making it a separate
        // command parameter; the id comes back as the callback's last argument.
        WebScreensTest.rest(main.getWebView(), "saveImage?script=/LMS/uploadImage.php&callback=" + Uri.encode("onImage&id=img1"));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Gallery.picked = File.createTempFile("picked", ".png");
        writePicture(new java.io.FileOutputStream(Gallery.picked));
        // Registers Gallery under the authority gallery.test, which the URI handed back below
        // names, so resolving that URI reaches Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        // String.valueOf guards against a null last URL while the upload is still running.
        waitFor("the upload's callback", () -> String.valueOf(shadowOf(main.getWebView()).getLastLoadedUrl()).contains("onImage("));
        String js = shadowOf(main.getWebView()).getLastLoadedUrl();
        // The upload's answer reaches the callback as JSON.parse of the server's result, then
        // undefined, then the quoted id img1.
        assertTrue(js, js.contains("onImage(JSON.parse('{\"result\":\"OK\",\"name\":\"upload") && js.contains("undefined,\"img1\")"));
        WebScreensTest.rest(main.getWebView(), "saveImage?script=/LMS/uploadImage.php&callback=" + Uri.encode("onImage&id=img2"));
        // No provider is registered for documents.test, so the picked URI cannot be resolved to a
        // file and the screen must show the file-not-found message.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents.test/1")));
        assertEquals(main.getString(StringResources.error_file_not_found), TestSupport.dialogMessage());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebScreensTest.rest(main.getWebView(), "photo");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Plays the camera app by writing the picture into the EXTRA_OUTPUT URI that the screen
        // put in the capture intent.
        writePicture(main.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)));
        // The capture result has no data intent, since the picture already sits at the output URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File photo = new File(UrlHelper.prependDataPath("/localdata/images_gen/u101.png"));
        android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeFile(photo.getPath());
        // The 400 x 300 picture is stored at 116 x 87, a smaller size with the same 4:3 ratio.
        assertEquals(116, stored.getWidth());
        assertEquals(87, stored.getHeight());
        // After the photo is stored, the current tab's web view is told to reload.
        assertTrue(shadowOf(WebViewTabManager.instance.currentWebView).getLastLoadedUrl().contains("location.reload()"));
    }

    @Test
    public void cancellingDeletesTheTakeAndRefusingTheMicrophoneCloses() throws Exception {
        // Builds the recorder's intent directly, with extras that mirror a saveAudio command's
        // parameters, so no command runs.
        Intent intent = new Intent(main, RecordAudioActivity.class).putExtra("name", "take2.m4a").putExtra("script", "/LMS/uploadAudio.php")
                .putExtra("maxsecs", 5).putExtra("callback", "cb").putExtra("id", "b2").putExtra("idActivity", "7");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
        recorder.findViewById(ViewIds.start).performClick();
        File take = new File(app.dataPath + "localdata/r/w/7/take2.m4a");
        Files.write(take.toPath(), "sound".getBytes());
        // Stop and then cancel: cancel must delete the take written above and finish with
        // RESULT_CANCELED.
        recorder.findViewById(ViewIds.stop).performClick();
        recorder.findViewById(ViewIds.cancel).performClick();
        assertFalse(take.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());

        // A second recorder is left recording while its activity goes through pause, stop and
        // destroy, which must release the MediaRecorder and end the dots thread.
        org.robolectric.android.controller.ActivityController<RecordAudioActivity> closed = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup();
        closed.get().findViewById(ViewIds.start).performClick();
        MediaRecorder running = closed.get().recorder;
        Thread dots = closed.get().dotsThread;
        closed.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
        // join waits up to 2 s, and the thread must have ended by then.
        dots.join(2000);
        assertFalse(dots.isAlive());

        // With the microphone denied, answering the permission request, with request code 1, as
        // PERMISSION_DENIED must close the recorder.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordAudioActivity refused = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
        refused.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }
}
