/*
 * Shows a text cut to four lines, with a toggle line underneath only when the text needs more. All
 * the work happens in onMeasure; setText and clicks only set collapsed and request a layout. When
 * a SparseBooleanArray and a position are given, the state is read from it and written back to it,
 * so each recycled list row keeps the state of its own position.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.wybz.R;

/**
 * A text collapsed to its first lines, with a 展开/收起 toggle under it when the text is longer.
 * In a list the collapsed state of each row is kept in the SparseBooleanArray given with the text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 4;

    private final TextView textView;
    private final TextView toggleView;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.main_text_color));
        toggleView = new TextView(context);
        toggleView.setTextColor(getResources().getColor(R.color.main_theme_color));
        toggleView.setPadding(0, 8, 0, 8);
        toggleView.setOnClickListener(this);
        addView(textView);
        addView(toggleView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        requestLayout();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // A position that was never toggled defaults to collapsed.
        collapsed = collapsedStatus.get(position, true);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        if (collapsedStatus != null) collapsedStatus.put(position, collapsed);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure runs at full length to count the lines; for example, a six-line text
        // is over the limit of four, so when collapsed it is cut and measured again with the
        // expand label showing.
        toggleView.setVisibility(View.GONE);
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A text of four lines or fewer keeps the toggle hidden.
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) return;
        if (collapsed) textView.setMaxLines(MAX_COLLAPSED_LINES);
        toggleView.setText(collapsed ? "展开" : "收起");
        toggleView.setVisibility(View.VISIBLE);
        // A second measure is needed because the line limit and the toggle's visibility changed
        // after the first one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
