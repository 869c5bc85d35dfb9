package com.jaldavan.wybz.ui;

/**
 * The home page's answer, for MainHandler.
 */
final class HomeDataCallback extends HandlerCallback {

	HomeDataCallback(MainFragment fragment) {
		super(fragment.handler, 1);
	}
}
