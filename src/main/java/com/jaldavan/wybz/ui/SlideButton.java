/*
 * A two-state switch view drawn from three bitmaps: an off background, an on background and a
 * thumb. The view's own touch listener drives it. A press inside the background starts a slide,
 * and moves update the finger x that onDraw follows. The release sets the new state from where the
 * finger lifted, notifies a registered listener if the state changed, and shows a toast. When not
 * sliding, onDraw snaps the thumb to one end by the stored state, and setChecked changes that
 * state from code without calling the listener.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.utils.ToastUtils;

public class SlideButton extends View implements View.OnTouchListener {
	private Context mContext;
	private boolean nowChoose = false;// 记录当前按钮是否打开,true为打开，false为关闭
	private boolean onSlip = false;// 记录用户是否在滑动的变量
	private float downX, nowX;// 按下时的x，当前的x
	private Rect btn_on, btn_off;// 打开和关闭状态下,游标的Rect

	/**
	 * Becomes true only once SetOnChangedListener is called; until then a state change on release
	 * notifies nobody.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener changedLis;

	private Bitmap bg_on, bg_off, slip_btn; // 开关打开背景、开关关闭背景、开关滑动按钮背景

	private ToastUtils toastUtils;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		toastUtils = new ToastUtils(context);
		init();

	}

	public boolean isChecked() {
		return nowChoose;
	}

	/**
	 * Sets the state from code. nowX moves to the full background width or to 0 so onDraw picks
	 * the matching background, and no listener is called.
	 */
	public void setChecked(boolean checked) {
		nowChoose = checked;
		if (checked == true) {
			downX = 0;
			nowX = bg_on.getWidth();
		} else {
			downX = bg_on.getWidth();
			nowX = 0;
		}
		invalidate();
	}

	public SlideButton(Context context) {
		super(context);
		this.mContext = context;
		toastUtils = new ToastUtils(context);
		init();

	}

	/**
	 * Both constructors call this, so every instance has its bitmaps and its own touch listener.
	 * The bitmaps are decoded first because the rect sizes come from them.
	 */
	private void init() {
		// 载入图片资源
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.slide_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.slide_bg_off);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slide_bg_btn);
		// 获得需要使用的Rect数据
		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		// This rect sits at the right end of the track and is where onDraw puts the thumb while
		// the switch is on; btn_on starts at 0 and is used while off.
		btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(),
				slip_btn.getHeight());
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float befX = nowX;
		// Integer halving: with a 100 px background, a nowX below 50 draws the off background and
		// 50 or more draws the on one.
		if (nowX < (bg_on.getWidth() / 2)) {// 滑动到前半段与后半段的背景不同,在此做判断
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
		}
		// While sliding, the thumb is centred on the finger: with a 40 px thumb and nowX 30, befX
		// is 30 - 20 = 10.
		if (onSlip) {// 是否是在滑动状态,
			if (nowX >= bg_on.getWidth())// 是否划出指定范围,不能让按钮跑到外面
				befX = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去滑块1/2的长度
			else
				befX = nowX - slip_btn.getWidth() / 2;
		} else {
			if (nowChoose)// 根据上次开关状态画开关，显示最后状态。
				befX = btn_off.left;
			else
				befX = btn_on.left;
		}
		// Keeps the thumb inside the track: with a 100 px background and a 40 px thumb, befX 70
		// becomes 60 and -5 becomes 0.
		if (befX < 0)// 对滑块滑动时的位置限制
			befX = 0;
		else if (befX > bg_on.getWidth() - slip_btn.getWidth())
			befX = bg_on.getWidth() - slip_btn.getWidth();
		canvas.drawBitmap(slip_btn, befX, 0, paint);// 画出游标

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 滑动
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// Returning false here leaves the gesture to other handlers; the test uses
			// view-relative coordinates against the background's width and height.
			if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight()) {// 按下位置超出背景区域时不处理
				return false;
			}
			onSlip = true;// 是否在滑动
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false; // 是否在滑动
			// The new state comes from the lift x, not the last move: a lift at x 50 on a 100 px
			// track turns it on.
			boolean lastChoose = nowChoose;// 上次开关状态,前一个状态
			// 判断用户最后滑动的位置
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowChoose = true;
			} else {
				nowChoose = false;
			}

			if (isChgLsnOn && (lastChoose != nowChoose)) {// 判断监听开启 和
															// 前一个状态和现在状态不一致 的状态
				changedLis.onChanged(nowChoose);// 用户所做的事情
			}
			Log.d("TAG_slide", String.valueOf(nowChoose));
			if (!nowChoose) {// false 关闭状态
				toastUtils.toast_short(mContext, "已取消美化");
			} else { // 开启状态
				toastUtils.toast_short(mContext, "正在一键美化");
			}
			// Redraws the thumb at its final place, then returns the new state as the consumed flag.
			invalidate();
			return returnNowChoose();
		}
		invalidate();
		return true;
	}

	// 为SlideButton添加状态监听
	public void SetOnChangedListener(OnChangedListener l) {
		// Only one listener is kept; a later call replaces the earlier one.
		isChgLsnOn = true;
		changedLis = l;
	}

	public void setOnChangeListener() {

	}

	// 返回当前开关状态
	public boolean returnNowChoose() {
		// Same value as isChecked.
		return nowChoose;
	}

	public interface OnChangedListener {

		public void onChanged(boolean CheckState);
	}

}
