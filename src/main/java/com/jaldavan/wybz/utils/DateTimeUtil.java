/*
 * Turns Unix seconds into a day string in the default time zone; multiplying by 1000 gives the
 * milliseconds that Date expects.
 */
package com.jaldavan.wybz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    /**
     * Seconds since 1970 as "yyyy-MM-dd".
     */
    public static String timestamp2Date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
