/*
 * Adds swipe menus to a ListView's rows by wrapping its adapter. setAdapter wraps any adapter in
 * MenuAdapter, whose getView puts each row view into a MenuRow. The MenuRow also holds a strip of
 * buttons built from the creator's SwipeMenu, placed just past the right edge. Scrolling a row
 * left by up to the strip's width reveals it. onTouchEvent follows one row per gesture, tells a
 * sideways swipe from list scrolling, and snaps the row open or shut on release. openRow holds the
 * one open row, which closes when another row is touched or a button is tapped.
 */
package com.jaldavan.wybz.view.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, once a {@link SwipeMenuCreator} is set, can be swiped to the left to
 * reveal the menu the creator builds for each row. A tap on a menu button goes to the
 * OnMenuItemClickListener with the row position and the button index, and closes the row.
 */
public class SwipeMenuListView extends ListView {

    /**
     * While null, touches behave as in a plain ListView and MenuAdapter passes rows through
     * unwrapped.
     */
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private final int touchSlop;
    private float downX, downY;
    /**
     * touchPosition is the adapter position under the down point; startScroll is that row's
     * scrollX then, so dragging an already open row continues from where it is.
     */
    private int touchPosition, startScroll;
    private View touchRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        this.onMenuItemClickListener = l;
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        this.onSwipeListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps whatever the creator state, since MenuAdapter checks the creator on every getView.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (creator == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                // getChildAt counts only visible children, hence the offset by the first visible
                // position.
                touchRow = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
                // Touching any other row, or empty space, shuts the open one.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only on a MenuRow, past the slop, and more sideways than
                // vertical.
                if (!swiping && touchRow instanceof MenuRow && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) onSwipeListener.onSwipeStart(touchPosition);
                    // A cancel copy makes the ListView end what it began on DOWN, such as the
                    // pressed row and a pending click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int menuWidth = ((MenuRow) touchRow).buttons.getWidth();
                    // With a 240-pixel strip and startScroll 0: a finger moved 100 left scrolls to
                    // 100, any rightward move clamps to 0, 400 left clamps to 240.
                    touchRow.scrollTo(Math.max(0, Math.min(menuWidth, (int) (startScroll - dx))), 0);
                    // Consumed here, so the list does not scroll while a row swipes.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int menuWidth = ((MenuRow) touchRow).buttons.getWidth();
                    // Snaps open past half the strip: width 240 with scroll 121 opens, 120 shuts.
                    boolean open = touchRow.getScrollX() > menuWidth / 2;
                    touchRow.scrollTo(open ? menuWidth : 0, 0);
                    openRow = open ? touchRow : null;
                    if (onSwipeListener != null) onSwipeListener.onSwipeEnd(touchPosition);
                    return true;
                }
                break;
        }
        // Everything not taken by a swipe goes to normal ListView handling.
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view at the full list width, then the menu buttons off to its right.
     */
    private class MenuRow extends ViewGroup implements View.OnClickListener {
        /**
         * Each row gets its own menu, filled by the creator in the constructor.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout buttons;
        /**
         * Set on each getView, so a tap reports the row's current adapter position.
         */
        int position;

        MenuRow(Context context, View content) {
            super(context);
            creator.create(menu);
            addView(content);
            buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setImageDrawable(item.getIcon());
                button.setBackgroundDrawable(item.getBackground());
                button.setScaleType(ImageView.ScaleType.CENTER);
                // The tag carries the item's index, passed to the listener on tap.
                button.setTag(i);
                button.setOnClickListener(this);
                // Each button takes its item's width and the full row height.
                buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(buttons);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            // The content is measured at the list's width with free height, and that height
            // becomes the row's.
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            // The strip gets exactly the row height and its natural width, the sum of its buttons'
            // widths.
            buttons.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(0, 0, r - l, b - t);
            // The strip sits past the right edge, visible only while the row is scrolled left.
            buttons.layout(r - l, 0, r - l + buttons.getMeasuredWidth(), b - t);
        }

        @Override
        public void onClick(View v) {
            // The row shuts before the listener hears of the tap.
            scrollTo(0, 0);
            openRow = null;
            if (onMenuItemClickListener != null) onMenuItemClickListener.onMenuItemClick(position, menu, (Integer) v.getTag());
        }
    }

    /**
     * Hands the wrapped adapter's rows out inside MenuRows while a creator is set.
     */
    private class MenuAdapter implements ListAdapter {
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No creator means the wrapped adapter's own views are returned.
            if (creator == null) return adapter.getView(position, convertView, parent);
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // On reuse the wrapped adapter gets the row's existing content view to rebind; the
                // row keeps that child rather than the returned view.
                adapter.getView(position, row.getChildAt(0), parent);
                // Without this a reused row could show the previous row's open menu.
                row.scrollTo(0, 0);
            } else {
                row = new MenuRow(getContext(), adapter.getView(position, null, parent));
                row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Reports one view type, so any recycled view can come back as convertView for any
            // position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * index is the tapped button's position in the menu's item list.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        /**
         * Called when a row's swipe is recognised and again when it snaps on release.
         */
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
