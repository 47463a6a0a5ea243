/*
 * An ImageLoader built with a new BitmapDecoder; the static instance starts as null.
 */
package com.pelvilio.base.helpers;



public class DefaultImageLoader extends ImageLoader {
    public static DefaultImageLoader instance = null;
    public DefaultImageLoader() {
        super(new BitmapDecoder());
    }
}
