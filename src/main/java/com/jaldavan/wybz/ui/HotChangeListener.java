/*
 * Click listener that asks its MainFragment to fetch a new recommendation set on every tap.
 */
package com.jaldavan.wybz.ui;

import android.view.View;

/**
 * 换一批: loads another hot set.
 */
final class HotChangeListener implements View.OnClickListener {

	private final MainFragment fragment;

	HotChangeListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loadRecommend();
	}
}
