package com.jaldavan.wybz.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large pictures at a reduced size.
 */
public class ImageSampler {

    /**
     * Decodes the file, halving its size until neither side exceeds maxSize; null if it is no picture.
     */
    public static Bitmap sample(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
