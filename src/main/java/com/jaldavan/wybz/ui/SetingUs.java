/*
 * An about screen: it sets its layout, titles itself 联系我们 and fills the version field with "版本 "
 * followed by the build's version name.
 */
package com.jaldavan.wybz.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.jaldavan.wybz.BuildConfig;
import com.jaldavan.wybz.R;

/**
 * "联系我们": the app's name and version.
 */
public class SetingUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting_us);
        setActivityTitle("联系我们");
        ((TextView) findViewById(R.id.seting_us_version)).setText("版本 " + BuildConfig.VERSION_NAME);
    }
}
