package com.jaldavan.wybz.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the full-screen pages (player, profile): the status bar is translucent where the system
 * allows it (isChenjin), so the page draws under it.
 */
public abstract class AppActivity extends BaseActivity {

    protected boolean isChenjin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            isChenjin = true;
        }
        super.onCreate(savedInstanceState);
    }

    public abstract void initView();
}
