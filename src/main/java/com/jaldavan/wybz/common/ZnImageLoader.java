package com.jaldavan.wybz.common;

import android.widget.ImageView;

import com.jaldavan.wybz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures through universal-image-loader (set up in MyApplication).
 */
public class ZnImageLoader {

    private static ZnImageLoader instance;
    /** No placeholder: for a caller that handles the loaded bitmap itself. */
    public DisplayImageOptions noPlaceholderOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private final DisplayImageOptions options = options(R.drawable.ic_default_img);

    public static synchronized ZnImageLoader getInstance() {
        if (instance == null) {
            instance = new ZnImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /** The drawable shows while loading and when there is no picture. */
    public void displayHeadImage(String url, ImageView imageView, int drawable) {
        ImageLoader.getInstance().displayImage(url, imageView, options(drawable));
    }

    private DisplayImageOptions options(int drawable) {
        return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
                .showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).build();
    }
}
