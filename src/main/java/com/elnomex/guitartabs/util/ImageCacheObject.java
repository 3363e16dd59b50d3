/*
 * Pairs a cached bitmap with its key name so ImageCache can match entries against a keep list and
 * recycle them.
 */
package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;

public class ImageCacheObject {

    public Bitmap bm = null;
    public String name = "";


    public ImageCacheObject(Bitmap bm, String name) {
        this.name = name;
        this.bm = bm;

    }

    public Bitmap getBitmap() {
        return this.bm;
    }

    public String getName() {

        return this.name;
    }

}
