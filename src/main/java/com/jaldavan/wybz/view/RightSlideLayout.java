/*
 * Lets a rightward drag pull a whole activity's content sideways and close it. attachToActivity
 * must run first, since the close step calls finish on the activity it stores.
 * onInterceptTouchEvent records where a gesture starts and claims it once isSideDrag sees a clear
 * rightward move. onTouchEvent then makes the content follow the finger through negative scroll
 * values. On release it starts the Scroller toward the full width or back to zero, and
 * computeScroll plays that animation frame by frame.
 */
package com.jaldavan.wybz.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Wraps an activity's content so that dragging it to the right closes the activity: released past
 * a third of the width it slides out and the activity finishes, otherwise it slides back.
 */
public class RightSlideLayout extends FrameLayout {

    /**
     * Drives only the release animation; dragging itself scrolls directly.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private Activity activity;
    /**
     * Raw screen coordinates of the gesture start; lastX is the last handled X, so each move
     * scrolls by its own increment.
     */
    private float downX, downY, lastX;
    /**
     * closing is decided on release and read by computeScroll when the animation ends.
     */
    private boolean dragging, closing;

    public RightSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's decor content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the activity's content; it is removed before being added here
        // because a view can have only one parent.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = isSideDrag(ev);
                break;
        }
        // Once true, the children get a cancel and the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    private boolean isSideDrag(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        // Rightward past the slop and at least twice the vertical travel: dx 30 with dy 10 passes
        // (30 > 20), with dy 20 it fails (30 > 40 is false).
        return dx > touchSlop && dx > 2 * Math.abs(ev.getRawY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // When no child took the down event, moves arrive here without passing
                // interception, so the drag test is repeated.
                if (!dragging) dragging = isSideDrag(event);
                if (!dragging) break;
                // Finger moving right by 10 gives dx -10, lowering scrollX so the content shifts
                // right; min(0, …) stops it going left of its start.
                int dx = (int) (lastX - event.getRawX());
                lastX = event.getRawX();
                scrollTo(Math.min(0, getScrollX() + dx), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                // With width 900, a scrollX of -301 closes (301 > 300). The slide then travels
                // -900 - (-301) = -599 to end at -900; otherwise it travels +301 back to 0.
                closing = -getScrollX() > getWidth() / 3;
                scroller.startScroll(getScrollX(), 0, closing ? -getWidth() - getScrollX() : -getScrollX(), 0);
                invalidate();
                break;
        }
        // Always true, so this view keeps getting the gesture even before it counts as a drag.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
            // Finishes only once a closing slide has fully played out.
            if (scroller.isFinished() && closing) activity.finish();
        }
    }
}
