package com.jaldavan.wybz.ui;

/**
 * The server's profile of the signed-in user, for SetingHandler.
 */
final class SetingUserCallback extends HandlerCallback {

	SetingUserCallback(SetingActivity activity) {
		super(activity.handler, 1);
	}
}
