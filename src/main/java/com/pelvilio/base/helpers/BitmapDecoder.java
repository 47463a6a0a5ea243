/*
 * Decodes an image file into an Android Bitmap and returns it as Object. It throws a plain
 * Exception for a null file, or when BitmapFactory cannot decode the path and returns null.
 */
package com.pelvilio.base.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapDecoder{

    public Object decodeFile(File f) throws Exception {

        Bitmap bitmap = null;
        if(f!=null) {

            bitmap = BitmapFactory.decodeFile(f.getPath());
            if(bitmap==null) {
                throw new Exception("Decoding BitmpaFactory.decodeFile is null for path:"+f.getPath());
            }
        } else {

            throw new Exception("Decoding BitmpaFactory.decodeFile file is null");
        }


        return bitmap;
    }
}
