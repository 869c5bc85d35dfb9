package com.jaldavan.wybz.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaldavan.wybz.R;

/**
 * The drop-down that picks the search type: works (tv_type1), lyrics (tv_type2) or users
 * (tv_type3). A tap goes to the host's listener, which switches on the id and dismisses it.
 */
public class SearchPopWindow extends PopupWindow {

    public SearchPopWindow(Activity context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popwindow_search, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.tv_type1).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_type2).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_type3).setOnClickListener(listener);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
