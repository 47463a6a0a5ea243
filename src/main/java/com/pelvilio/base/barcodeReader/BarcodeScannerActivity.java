package com.pelvilio.base.barcodeReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelvilio.base.helpers.UrlHelper;

import java.io.File;

/**
 * Reads a QR code: takes a picture through the system camera and decodes it. Returns RESULT_OK
 * with the text in "url_from_qr", or RESULT_CANCELED when no picture was taken or no code was
 * found. The extras "AutoFocus" and "UseFlash" are the camera app's to honour.
 */
public class BarcodeScannerActivity extends Activity {
    public static final String BarcodeObject = "url_from_qr";
    static final int TAKE_PICTURE = 1;

    File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(getExternalFilesDir(null), "qr.jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = UrlHelper.getFileUri(this, picture);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(camera, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = resultCode == RESULT_OK ? decode(picture) : null;
        picture.delete();
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(BarcodeObject, text));
        }
        finish();
    }

    /** The text of the QR code in a picture, or null. */
    static String decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
