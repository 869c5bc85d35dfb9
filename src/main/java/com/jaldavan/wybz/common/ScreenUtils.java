/*
 * Forwards to DensityUtil.getScreenW, the same call MyCommon.getScreenWidth makes.
 */
package com.jaldavan.wybz.common;

import android.content.Context;

import com.jaldavan.wybz.utils.DensityUtil;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenW(context);
    }
}
