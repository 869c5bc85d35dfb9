package com.jaldavan.wybz.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Scales the bitmap so its longer side is size pixels, keeping its proportions.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int size) {
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
