package com.jaldavan.wybz.ui;

/**
 * The server's answer to a phone sign-in, for PhoneHandler.
 */
final class LoginCallback extends HandlerCallback {

	LoginCallback(PhoneLoginActivity activity) {
		super(activity.handler, 1);
	}
}
