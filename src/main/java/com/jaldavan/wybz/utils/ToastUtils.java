package com.jaldavan.wybz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. A screen's own ToastUtils shows one toast at a time and can take it away (cancelToast).
 */
public class ToastUtils {

    private Toast toast;

    public ToastUtils(Context context) {
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast_short(Context context, String msg) {
        cancelToast();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
