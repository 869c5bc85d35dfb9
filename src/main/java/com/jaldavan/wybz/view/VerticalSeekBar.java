/*
 * Turns a SeekBar upright by giving the base class swapped width and height when measuring and
 * sizing, drawing on a canvas turned a quarter turn, and working out progress from the touch's Y
 * itself. The listener is kept here because onTouchEvent reports tracking start and stop itself
 * instead of using the base class's touch handling.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept so onTouchEvent can send the start and stop tracking calls.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base class lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with the specs swapped, then the result swapped back to the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 turn the drawing lies above the view; moving by -height brings it back
        // inside.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
            // DOWN falls through to MOVE, so a single tap also sets the progress.
            case MotionEvent.ACTION_MOVE:
                // Left and right padding apply along the height once turned. With height 200, no
                // padding, max 100 and y 50: 100 × (1 − 0.25) = 75; the bottom gives 0.
                int p = (int) (getMax() * (1 - (event.getY() - getPaddingLeft()) / (getHeight() - getPaddingLeft() - getPaddingRight())));
                setProgress(Math.max(0, Math.min(getMax(), p)));
                // Reruns the swapped size update with the current size after the progress changes.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
