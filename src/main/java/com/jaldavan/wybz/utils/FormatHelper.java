/*
 * Converts between whole seconds and "mm:ss" text; minutes are not capped, so 3725 becomes
 * "62:05".
 */
package com.jaldavan.wybz.utils;

public class FormatHelper {
    public static String formatDuration(int durationInSeconds) {
        int seconds = durationInSeconds % 60;
        int minutes = durationInSeconds / 60;
        return (minutes < 10 ? "0" + minutes : minutes) + ":"
                + (seconds < 10 ? "0" + seconds : seconds);
    }

    public static int formatTime(String time){
        String []str=time.split(":");
        // "02:05" gives 2*60+5 = 125; only the first two colon-separated parts are read.
        return Integer.valueOf(str[0])*60+Integer.valueOf(str[1]);
    }
}
