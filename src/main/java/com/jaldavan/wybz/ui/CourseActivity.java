/*
 * Shows the tutorial layout and sets its title once BaseActivity.onCreate has applied the layout.
 */
package com.jaldavan.wybz.ui;

import android.os.Bundle;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.annotation.ContentView;

/**
 * 使用教程
 */
@ContentView(R.layout.activity_course)
public class CourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("使用教程");
    }
}
