package com.jaldavan.wybz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jaldavan.wybz.ui.LoginActivity;

import java.util.Map;

public class SystemUtils {

    /**
     * Signed in means a user id is saved; signed out, it opens the sign-in screen.
     */
    public static boolean isLogin(Context context) {
        if (TextUtils.isEmpty(PreferencesUtils.getUserId(context))) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Starts the activity with the map's String and Integer values as extras.
     */
    public static void toPlayAct(Context context, Map<String, Object> map, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) entry.getValue());
            } else {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String getTimeFormat(long millis) {
        return FormatHelper.formatDuration((int) (millis / 1000));
    }

    /**
     * Seconds as "mm:ss", e.g. a work's times.
     */
    public static String getTimeFormat(String seconds) {
        return FormatHelper.formatDuration(Integer.parseInt(seconds));
    }

    /**
     * A time in seconds, as the server sends it, as a date.
     */
    public static String getDataFormat(String seconds) {
        return DateTimeUtil.timestamp2Date(Long.parseLong(seconds));
    }

    /**
     * A time in milliseconds (the local works' ids and times) as a date.
     */
    public static String getLongDataFormat(String millis) {
        return DateTimeUtil.timestamp2Date(Long.parseLong(millis) / 1000);
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }
}
