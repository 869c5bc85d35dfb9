package com.jaldavan.wybz.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the feed's background bring the menu animation in line with playback, and stop there
 * so they never reach views beneath the feed.
 */
final class TouchListener implements View.OnTouchListener {

	private final MainFragment fragment;

	TouchListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.updateMenuAnimation();
		return true;
	}
}
