/*
 * Starts the given activity class from the activity with a plain explicit intent that carries no
 * extras.
 */
package com.jaldavan.wybz.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }
}
