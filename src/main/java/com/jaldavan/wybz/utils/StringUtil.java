/*
 * Tells whether a string parses as a base-ten int; null or overflow gives false.
 */
package com.jaldavan.wybz.utils;

public class StringUtil {

    public static boolean isInt(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
