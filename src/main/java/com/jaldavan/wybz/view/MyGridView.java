package com.jaldavan.wybz.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid that MainFragment inflates from view_mygrid.
 */
public class MyGridView extends NoScrollGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
