// Stand-in for the fab-toolbar library's FABToolbarLayout: show() turns the FAB (child id fabtoolbar_fab)
// into the toolbar (child id fabtoolbar_toolbar) with a reveal from the FAB; hide() turns it back.
package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class FABToolbarLayout extends RelativeLayout {

	private View fab;
	private View toolbar;

	public FABToolbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		fab = findViewById(getResources().getIdentifier("fabtoolbar_fab", "id", getContext().getPackageName()));
		toolbar = findViewById(getResources().getIdentifier("fabtoolbar_toolbar", "id", getContext().getPackageName()));
		toolbar.setVisibility(INVISIBLE);
	}

	public void show() {
		AnimationSet reveal = new AnimationSet(true);
		reveal.addAnimation(new ScaleAnimation(0f, 1f, 1f, 1f, fab.getLeft() + fab.getWidth() / 2f - toolbar.getLeft(), 0f));
		reveal.addAnimation(new AlphaAnimation(0f, 1f));
		reveal.setDuration(300);
		fab.setVisibility(INVISIBLE);
		toolbar.setVisibility(VISIBLE);
		toolbar.startAnimation(reveal);
	}

	public void hide() {
		toolbar.setVisibility(INVISIBLE);
		fab.setVisibility(VISIBLE);
	}
}
