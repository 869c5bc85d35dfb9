/*
 * Displays the ll_test layout and nothing else; it holds no state or logic.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jaldavan.wybz.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_test);

    }
}
