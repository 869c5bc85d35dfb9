package com.jaldavan.wybz.ui;

/**
 * The next page of the users' newest works, for MainHandler.
 */
final class UserMusicCallback extends HandlerCallback {

	UserMusicCallback(MainFragment fragment) {
		super(fragment.handler, 3);
	}
}
