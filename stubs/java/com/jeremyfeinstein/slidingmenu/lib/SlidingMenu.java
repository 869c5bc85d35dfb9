// Stand-in for the SlidingMenu library (changed by the app: OnChangedListener.onOffest): the menu lies
// behind the content, which slides right to show it, by toggle/showMenu or by a drag as the touch mode allows.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnChangedListener {
		// offest: how far the content has moved, negative while it moves right (0 when closed)
		void onOffest(int offest);
	}

	private final FrameLayout behind, above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop, margin;
	private OnChangedListener listener;
	private Drawable shadow;
	private int shadowWidth, behindOffset, touchModeAbove = TOUCHMODE_MARGIN;
	private float fadeDegree;
	private int offset, downOffset;
	private float downX, downY;
	private boolean open, tracking, dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind);
		addView(above);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setContent(int layoutResId) {
		above.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, above);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void toggle() {
		if (open) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		open = true;
		moveTo(openOffset());
	}

	public void showContent() {
		open = false;
		moveTo(0);
	}

	private int openOffset() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/**
	 * Every move, including those from showMenu, showContent and toggle, jumps straight to its
	 * position in this stub, unlike the library, whose toggle, showMenu and showContent scroll the
	 * content with an animation by default.
	 */
	private void moveTo(int x) {
		x = Math.max(0, Math.min(x, openOffset()));
		if (x == offset) {
			return;
		}
		offset = x;
		above.setTranslationX(x);
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
		if (listener != null) {
			listener.onOffest(-x);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hs);
		above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
		above.layout(0, 0, r - l, b - t);
		if (!dragging) {
			moveTo(open ? openOffset() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == above && offset > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1 - offset / (float) openOffset())));
			canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
			if (shadow != null) {
				shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			// an open menu is closed by a touch on the content; a closed one opens as the touch mode allows
			tracking = open ? downX >= offset : touchModeAbove == TOUCHMODE_FULLSCREEN
					|| touchModeAbove == TOUCHMODE_MARGIN && downX <= margin;
			return tracking && open;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return dragging;
	}

	private void startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			if (dragging) {
				moveTo(downOffset + (int) (ev.getX() - downX));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && offset > openOffset() / 2) {
				showMenu();
			} else {
				showContent();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			tracking = dragging = false;
			moveTo(open ? openOffset() : 0);
			break;
		}
		return true;
	}
}
