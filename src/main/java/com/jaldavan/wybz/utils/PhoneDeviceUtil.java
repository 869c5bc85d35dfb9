/*
 * Reads the framework's config_showNavigationBar flag; a resource id of 0 (absent) means no
 * on-screen navigation bar.
 */
package com.jaldavan.wybz.utils;

import android.content.Context;
import android.content.res.Resources;

public class PhoneDeviceUtil {

    /**
     * Whether the system shows an on-screen navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
