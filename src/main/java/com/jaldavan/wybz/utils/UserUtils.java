package com.jaldavan.wybz.utils;

import android.content.Context;

import com.jaldavan.wybz.bean.UserBean;

public class UserUtils {

    /**
     * The saved user; its user id is null when nobody is signed in.
     */
    public static UserBean getUser(Context context) {
        return PreferencesUtils.getUserInfo(context);
    }

    public static boolean isFirstRun(Context context) {
        return PreferencesUtils.getFrist(context);
    }

    public static void markFirstRun(Context context) {
        PreferencesUtils.saveFrist(context);
    }
}
