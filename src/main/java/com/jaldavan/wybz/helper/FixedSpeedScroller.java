/*
 * Scroller that ignores the duration it is asked for and takes time milliseconds, 250 by default,
 * for every scroll, so each page change runs at one speed.
 */
package com.jaldavan.wybz.helper;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, for a ViewPager's page changes.
 */
public class FixedSpeedScroller extends Scroller {

    private int time = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped; setTime affects only scrolls started after it.
        super.startScroll(startX, startY, dx, dy, time);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, time);
    }
}
