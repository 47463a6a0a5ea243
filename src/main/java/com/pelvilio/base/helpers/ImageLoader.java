/*
 * Holds the decoder it is given and a string-keyed cache map that starts empty.
 */
package com.pelvilio.base.helpers;

import java.util.HashMap;

public class ImageLoader {

    public HashMap<String, Object> cache = new HashMap<>();
    public BitmapDecoder decoder = null;


    public ImageLoader(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

}
