package com.jaldavan.wybz.ui;

import java.util.TimerTask;

/**
 * Turns the ad pager: runs on the Timer's thread and asks MainHandler (what 4) to turn it.
 */
final class PollTask extends TimerTask {

	private final MainFragment fragment;

	PollTask(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(4);
	}
}
