/*
 * Runs once at process start. It sets the request base URL, builds the one Volley queue,
 * initialises the image loader with defaults, picks where files go and restores the sign-in flag.
 * Other code reads and writes the public static fields directly.
 */
package com.jaldavan.wybz.ui;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: sign-in, what plays (musicId, from, the list ids it was opened from,
 * isPlay, playTag 0 online or 1 local, currentMusic) and the Volley queue.
 */
public class MyApplication extends Application {

    public static boolean isLogin;
    public static String musicId;
    public static String from;
    public static List<String> ids = new ArrayList<>();
    public static boolean isPlay;
    public static int playTag;
    public static Object currentMusic;
    /**
     * This is null until onCreate has run; getHttpQueues returns it unchanged.
     */
    private static RequestQueue queues;

    @Override
    public void onCreate() {
        super.onCreate();
        MyHttpClient.BASE_URL = getString(R.string.base_url);
        queues = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable, so internal
        // storage is the fallback.
        FileUtils.root = dir != null ? dir : getFilesDir();
        // The user counts as signed in only when a non-empty user id is stored.
        isLogin = !TextUtils.isEmpty(PreferencesUtils.getUserId(this));
    }

    public static RequestQueue getHttpQueues() {
        return queues;
    }
}
