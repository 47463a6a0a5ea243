/*
 * Tests QR scanning end to end. scan issues /rest/openQR through the main web view's client and
 * follows the scanner activity that it starts. It answers the scanner's camera request with a PNG
 * of a real QR code drawn from the given text and returns the scanner's result intent. One test
 * hands that result back to the main screen, whose action depends on the code's _qr parameter; the
 * other cancels the camera.
 */
package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.activity.Webview2Activity;
import com.pelvilio.base.barcodeReader.BarcodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;


/** /rest/openQR: the scanner takes a picture through the camera and the main screen acts on the code. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends AppTestBase {



    /** Scans a QR code of the text as the camera app would answer, and returns the scanner's result. */
    Intent scan(Webview1Activity main, String text) throws Exception {
        // Calls the client's request interception directly with the /rest/openQR URL, as a page
        // request would; the scanner may start after the call returns, hence the wait.
        shadowOf(main.getWebView()).getWebViewClient().shouldInterceptRequest(main.getWebView(), app.getLocalServerUrl() + "/rest/openQR");
        TestSupport.waitFor("the scanner", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra("AutoFocus", false));

        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class, scanner).setup().get();
        // On creation the scanner at once asks a camera app for a picture through
        // ACTION_IMAGE_CAPTURE.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // ZXing encodes the text into a 300 x 300 grid; each set bit is painted black and the rest
        // white, giving a picture the scanner can decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        // Writes the PNG into the capture intent's EXTRA_OUTPUT URI; try-with-resources closes the
        // stream before the result is sent.
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent, since the picture is already at the output URI; the scanner decodes it
        // and must finish with RESULT_OK.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void aCodeWithQr1OpensThePageAndOneWithQr2RunsTheScriptItReturns() throws Exception {
        Webview1Activity main = TestSupport.mainScreen("alice@example.com", "wallstreet1");

        // _qr=1 marks a page to open, and the result carries the decoded text in url_from_qr.
        Intent result = scan(main, "/coursePlayer/clases2.php?idclase=7&idcurso=42&_qr=1");
        assertTrue(result.getStringExtra("url_from_qr").endsWith("_qr=1"));
        shadowOf(main).receiveResult(new Intent(main, BarcodeScannerActivity.class), Activity.RESULT_OK, result);
        // The main screen opens that page in the secondary screen.
        Intent page = nextStarted(main, Webview2Activity.class);
        assertNotNull(page);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("clases2.php?idclase=7"));

        // With _qr=2 the main screen runs the script this address returns, which here sets the
        // title from the code 42.
        result = scan(main, "/LMS/qr.php?code=42&_qr=2");
        shadowOf(main).receiveResult(new Intent(main, BarcodeScannerActivity.class), Activity.RESULT_OK, result);
        assertTrue(shadowOf(main.getWebView()).getLastLoadedUrl().contains("document.title = 'QR 42'"));
    }

    @Test
    public void cancellingTheCameraCancelsTheScan() {
        // Built without an intent, the scanner still starts the camera request; cancelling that
        // request must cancel the scan.
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
