/*
 * Shows every item of a ListAdapter in one horizontal strip scrolled by a pixel offset. On each
 * layout pass it asks the adapter for every view, passing back the view kept at that index in
 * views, adds them all as children, measures them at the list's height and places them starting at
 * -offset. Drag gestures change offset and request a layout. Data changes and a new adapter also
 * request a layout, and an invalidated or new adapter drops the kept views.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row list of its adapter's views, side by side, scrolled sideways by dragging; a tap on a
 * view goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start; each layout clamps it between zero and the width that
     * overflows the list.
     */
    private int offset;
    /**
     * Views the adapter returned, by position, passed back as convertView on the next layout.
     */
    private final List<View> views = new ArrayList<View>();
    private final GestureDetector detector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            views.clear();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed so that the detector receives the scroll and tap
                // events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the content moves left;
                // onLayout applies the clamp.
                offset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // Children are added in adapter order with none skipped, so a child's
                        // index is also its adapter position.
                        performItemClick(getChildAt(i), i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // The adapter must be non-null, because the observer is registered on it directly.
        adapter.registerDataSetObserver(observer);
        views.clear();
        offset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every child is removed and added again on each pass, so the children always follow the
        // adapter's current count.
        removeAllViewsInLayout();
        if (adapter == null) return;
        int height = b - t, count = adapter.getCount();
        int[] widths = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < views.size() ? views.get(i) : null, this);
            if (i < views.size()) views.set(i, child); else views.add(child);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            // The width is unconstrained and the height exact, so each item takes its natural
            // width at the list's full height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            widths[i] = child.getMeasuredWidth();
            total += widths[i];
        }
        // For example, items 300 px wide in total in a 200 px list limit offset to 0 through 100;
        // if the items are narrower than the list, offset becomes 0.
        offset = Math.max(0, Math.min(offset, total - (r - l)));
        int x = -offset;
        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(x, 0, x + widths[i], height);
            x += widths[i];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
