/*
 * Maps the preview player's events onto ShareActivity1. Start shows the playing state; pause, stop
 * and reaching the end all show the stopped state. An error goes to onPlayError with a message.
 */
package com.jaldavan.wybz.ui;

import com.jaldavan.wybz.common.IMediaPlayerListener;

/**
 * The preview player's state on the play button.
 */
final class ShareSessionCallback implements IMediaPlayerListener {

	private final ShareActivity1 activity;

	ShareSessionCallback(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.setPlayState(true);
	}

	@Override
	public void onPause() {
		activity.setPlayState(false);
	}

	@Override
	public void onStop() {
		activity.setPlayState(false);
	}

	@Override
	public void onOver() {
		activity.setPlayState(false);
	}

	@Override
	public void onError() {
		activity.onPlayError("播放出错");
	}
}
