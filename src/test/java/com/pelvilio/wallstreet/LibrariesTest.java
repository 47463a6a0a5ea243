/*
 * Runs library classes and the app helpers built on them under Robolectric, going through the
 * calls the app makes rather than through their internals. Each test builds its own activity,
 * parcel or values, so nothing is shared between tests beyond the per-test server and the static
 * resets in AppTestBase. Most checks pair a normal case with the edge that must be refused or must
 * differ, such as a file outside the app's folders, a missing parcel field or a single changed
 * record value.
 */
package com.pelvilio.wallstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.versionedparcelable.VersionedParcelParcel;

import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.cct.internal.AutoValue_AndroidClientInfo;
import com.google.android.datatransport.cct.internal.AutoValue_BatchedLogRequest;
import com.google.android.datatransport.cct.internal.AutoValue_ClientInfo;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.runtime.retries.Function;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ToolItem;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The libraries' stand-ins and the first-commit pieces built on them, through their callers. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest extends AppTestBase {

    @Test
    public void aFileGetsAContentUriThatOpensItsBytes() throws Exception {
        // setupActivity takes the activity through create, start and resume, so its external files
        // folder and content resolver are usable.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The file lies inside the app's external files folder, which the helper accepts; the case
        // below shows that a path outside it is refused.
        File file = new File(activity.getExternalFilesDir(null), "data/localdata/images_gen/u101.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "png".getBytes());

        // getFileUri gives a content URI under the app's own provider authority, not a file URI.
        Uri uri = UrlHelper.getFileUri(activity, file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pelvilio.wallstreet.providers.FileProvider", uri.getAuthority());
        // Reading the URI back through the content resolver proves the provider maps it to the
        // same file: the three bytes written come back unchanged.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("png", new String(in.readAllBytes()));
        }
        // The bytes are only the text "png", so the reported type can come only from the .png file
        // name.
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        try {
            UrlHelper.getFileUri(activity, new File("/etc/passwd"));
            fail("files outside the app's folders get no URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void thePensLongPressOpensTheColourPickerWhoseOkRunsTheActionWithTheColour() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebView web = new WebView(activity);
        LinearLayout bar = new LinearLayout(activity);
        // ToolItem is built from a JSON description whose action names the JavaScript function to
        // call; addToLayout puts its view into the bar so the long click reaches it.
        ToolItem pen = new ToolItem(activity, web,
                "{\"title\":\"Pen\",\"id\":\"tool-ink\",\"enabled\":true,\"visible\":true,\"color\":\"#ff0000\",\"action\":\"setInk\"}", bar);
        pen.addToLayout();
        pen.view.performLongClick();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK posts the action to the main looper, so the looper must be idled before the
        // web view has loaded anything.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        // The chosen colour reaches the page as a javascript: URL that calls the named action with
        // the colour's channels as a JSON string.
        assertTrue(js, js.startsWith("javascript:(function(){setInk('{\"red\" : 0,\"green\" : 0,\"alpha\" : 0,\"blue\" : 0}')"));
    }

    @Test
    public void versionedParcelFieldsAreWrittenAndReadBackById() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelParcel writer = new VersionedParcelParcel(parcel);
        // setOutputField marks a field id before its payload is written straight to the parcel,
        // and closeField ends the last field; the position is then rewound so readers start at the
        // beginning.
        writer.setOutputField(1);
        parcel.writeInt(42);
        writer.setOutputField(2);
        parcel.writeString("two");
        writer.closeField();
        parcel.setDataPosition(0);

        VersionedParcelParcel reader = new VersionedParcelParcel(parcel);
        // readField(id) moves the parcel to that field's payload, so the plain readInt that
        // follows returns 42.
        assertTrue(reader.readField(1));
        assertEquals(42, parcel.readInt());
        assertTrue(reader.readField(2));
        assertEquals("two", parcel.readString());
        // A field id that was never written makes readField return false rather than throw.
        assertTrue(!new VersionedParcelParcel(parcel).readField(3));
    }

    @Test
    public void sendWithRetriesFollowsRedirectsUpToItsLimit() throws Exception {
        URL first = new URL("http://localhost/a"), second = new URL("http://localhost/b");
        List<URL> calls = new ArrayList<>();
        // Every response redirects: first goes to second, and anything else goes back to first, so
        // only the retry limit can end the loop.
        Function<CctTransportBackend.HttpRequest, CctTransportBackend.HttpResponse, RuntimeException> call = request -> {
            calls.add(request.url);
            return new CctTransportBackend.HttpResponse(request.url.equals(first) ? second : first);
        };
        HelperUtils.sendWithRetries(3, new CctTransportBackend.HttpRequest(first, "body", "key"), call,
                new CctTransportBackend.RedirectStrategy());
        // With a limit of 3, the trace is first, then second, then first again: three calls, none
        // beyond the limit.
        assertEquals(Arrays.asList(first, second, first), calls);
    }

    @Test
    public void dataTransportValuesAreEqualByContent() {
        AutoValue_AndroidClientInfo info = new AutoValue_AndroidClientInfo(35, "m", "h", "d", "p", "o", "x", "f");
        // Records built from the same eight values are equal and hash alike; changing only the
        // leading 35 to 34 makes them unequal.
        assertEquals(info, new AutoValue_AndroidClientInfo(35, "m", "h", "d", "p", "o", "x", "f"));
        assertEquals(info.hashCode(), new AutoValue_AndroidClientInfo(35, "m", "h", "d", "p", "o", "x", "f").hashCode());
        assertNotEquals(info, new AutoValue_AndroidClientInfo(34, "m", "h", "d", "p", "o", "x", "f"));
        assertEquals(new AutoValue_ClientInfo(ClientInfo.ClientType.ANDROID, info), new AutoValue_ClientInfo(ClientInfo.ClientType.ANDROID, info));
        // Two client records differing only in client type hash differently.
        assertNotEquals(new AutoValue_ClientInfo(ClientInfo.ClientType.ANDROID, info).hashCode(), new AutoValue_ClientInfo(ClientInfo.ClientType.UNKNOWN, info).hashCode());
        assertEquals(new AutoValue_BatchedLogRequest(new ArrayList<>()), new AutoValue_BatchedLogRequest(new ArrayList<>()));
    }

    @Test
    public void preconditionHelpersRejectBadIndexesAndEmptyValues() {
        // checkElementIndex accepts 0 to size minus 1 and returns the index, so 2 passes with size
        // 3 and 3 fails.
        assertEquals(2, BridgeUtils.checkElementIndex(2, 3));
        try {
            BridgeUtils.checkElementIndex(3, 3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // checkPositionIndex also allows the index equal to size, so 3 passes with size 3.
        assertEquals(3, BridgeUtils.checkPositionIndex(3, 3));
        try {
            // An empty string fails with IllegalArgumentException, while requireNonNull returns
            // the same instance it was given.
            HelperUtils.requireNonEmptyString("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Object o = new Object();
        assertSame(o, HelperUtils.requireNonNull(o));
    }
}
