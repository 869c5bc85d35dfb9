/*
 * Singleton facade over universal-image-loader: showing a picture in a view goes through
 * ZnImageLoader and its placeholder options, while the listener form calls ImageLoader directly
 * with the library's default options.
 */
package com.jaldavan.wybz.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads pictures into views, or hands the bitmap to a listener (universal-image-loader).
 */
public class MyImageLoader {

    private static MyImageLoader instance;

    public static synchronized MyImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MyImageLoader();
        }
        return instance;
    }

    public void loadImage(ImageView imageView, String url) {
        ZnImageLoader.getInstance().displayImage(url, imageView);
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }
}
