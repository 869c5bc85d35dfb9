package com.jaldavan.wybz.image.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Receives a picture from an image loader after changing it with {@link #transform(Bitmap)}.
 */
public abstract class TransformationBitmapLoadHandler extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        deliver(loadedImage, false);
    }

    /**
     * Called by the loader with the loaded picture (null when loading failed).
     */
    public final void deliver(Bitmap bmp, boolean isCache) {
        onLoaded(bmp == null ? null : transform(bmp), isCache);
    }

    /**
     * The transformed picture; subclasses take it from here.
     */
    public void onLoaded(Bitmap result, boolean isCache) {
    }

    protected abstract Bitmap transform(Bitmap bmp);
}
