package com.jaldavan.wybz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView under a floating title bar: the bar fades in as the page scrolls up over three bar
 * heights, while the back icon drawn over the header fades out.
 */
public class TopFloatScrollView extends ScrollView {

    private View topBar;
    private View headerIcon;

    public TopFloatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(View topBar, View headerIcon) {
        this.topBar = topBar;
        this.headerIcon = headerIcon;
        fade(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        fade(t);
    }

    private void fade(int scrollY) {
        if (topBar == null) return;
        int distance = Math.max(1, topBar.getHeight() * 3);
        float shown = Math.min(1f, (float) scrollY / distance);
        topBar.setAlpha(shown);
        headerIcon.setAlpha(1f - shown);
    }
}
