package com.jaldavan.wybz.common;

import android.content.Context;
import android.text.TextUtils;

import com.jaldavan.wybz.utils.DensityUtil;

public class MyCommon {

    /**
     * The picture at w x h: its url with the size asked for (an url already asking keeps it).
     */
    public static String getImageUrl(String pic, int w, int h) {
        return TextUtils.isEmpty(pic) || pic.contains("?") ? pic : pic + "?w=" + w + "&h=" + h;
    }

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenW(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtil.getScreenH(context);
    }
}
