package com.pelvilio.base.helpers;

import android.graphics.Bitmap;

import java.util.HashMap;

public class DefaultImageLoader extends ImageLoader {
    private static HashMap<String, Bitmap> cache = new HashMap<>();
    public static DefaultImageLoader instance = null;
    /**
     * Every instance gets its own new BitmapDecoder; the static instance field is not set here.
     */
    public DefaultImageLoader() {
        super(new BitmapDecoder());
    }
}
