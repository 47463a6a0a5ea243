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

import androidx.versionedparcelable.b;

import com.google.android.datatransport.cct.a.c;
import com.google.android.datatransport.cct.a.d;
import com.google.android.datatransport.cct.a.e;
import com.google.android.datatransport.cct.a.k;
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
        Activity activity = Robolectric.setupActivity(Activity.class);
        File file = new File(activity.getExternalFilesDir(null), "data/localdata/images_gen/u101.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "png".getBytes());

        Uri uri = UrlHelper.getFileUri(activity, file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pelvilio.wallstreet.providers.FileProvider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("png", new String(in.readAllBytes()));
        }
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
        ToolItem pen = new ToolItem(activity, web,
                "{\"title\":\"Pen\",\"id\":\"tool-ink\",\"enabled\":true,\"visible\":true,\"color\":\"#ff0000\",\"action\":\"setInk\"}", bar);
        pen.addToLayout();
        pen.view.performLongClick();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:(function(){setInk('{\"red\" : 0,\"green\" : 0,\"alpha\" : 0,\"blue\" : 0}')"));
    }

    @Test
    public void versionedParcelFieldsAreWrittenAndReadBackById() {
        Parcel parcel = Parcel.obtain();
        b writer = new b(parcel);
        writer.b(1);
        parcel.writeInt(42);
        writer.b(2);
        parcel.writeString("two");
        writer.a();
        parcel.setDataPosition(0);

        b reader = new b(parcel);
        assertTrue(reader.a(1));
        assertEquals(42, parcel.readInt());
        assertTrue(reader.a(2));
        assertEquals("two", parcel.readString());
        assertTrue(!new b(parcel).a(3));
    }

    @Test
    public void sendWithRetriesFollowsRedirectsUpToItsLimit() throws Exception {
        URL first = new URL("http://localhost/a"), second = new URL("http://localhost/b");
        List<URL> calls = new ArrayList<>();
        com.google.android.datatransport.cct.b<com.google.android.datatransport.cct.d.a, com.google.android.datatransport.cct.d.b, RuntimeException> call = request -> {
            calls.add(request.a);
            return new com.google.android.datatransport.cct.d.b(request.a.equals(first) ? second : first);
        };
        HelperUtils.sendWithRetries(3, new com.google.android.datatransport.cct.d.a(first, "body", "key"), call,
                new com.google.android.datatransport.cct.c());
        assertEquals(Arrays.asList(first, second, first), calls);
    }

    @Test
    public void dataTransportValuesAreEqualByContent() {
        c info = new c(35, "m", "h", "d", "p", "o", "x", "f");
        assertEquals(info, new c(35, "m", "h", "d", "p", "o", "x", "f"));
        assertEquals(info.hashCode(), new c(35, "m", "h", "d", "p", "o", "x", "f").hashCode());
        assertNotEquals(info, new c(34, "m", "h", "d", "p", "o", "x", "f"));
        assertEquals(new e(k.a.ANDROID, info), new e(k.a.ANDROID, info));
        assertNotEquals(new e(k.a.ANDROID, info).hashCode(), new e(k.a.UNKNOWN, info).hashCode());
        assertEquals(new d(new ArrayList<>()), new d(new ArrayList<>()));
    }

    @Test
    public void preconditionHelpersRejectBadIndexesAndEmptyValues() {
        assertEquals(2, BridgeUtils.checkElementIndex(2, 3));
        try {
            BridgeUtils.checkElementIndex(3, 3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        assertEquals(3, BridgeUtils.checkPositionIndex(3, 3));
        try {
            HelperUtils.requireNonEmptyString("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Object o = new Object();
        assertSame(o, HelperUtils.requireNonNull(o));
    }
}
