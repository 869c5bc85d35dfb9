package com.jaldavan.wybz.ui;

import android.widget.AbsListView;

/**
 * Loads the next page of newest works when the feed nears its end.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

	private final MainFragment fragment;

	ScrollListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount > totalItemCount - 2 && !fragment.loadingMore) {
			fragment.loadUserMusic();
		}
	}
}
