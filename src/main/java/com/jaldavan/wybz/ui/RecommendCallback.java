package com.jaldavan.wybz.ui;

/**
 * Another hot set (换一批), for MainHandler.
 */
final class RecommendCallback extends HandlerCallback {

	RecommendCallback(MainFragment fragment) {
		super(fragment.handler, 2);
	}
}
