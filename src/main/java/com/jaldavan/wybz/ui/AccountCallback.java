package com.jaldavan.wybz.ui;

/**
 * The server's answer to a phone and captcha sign-in, for LoginHandler.
 */
final class AccountCallback extends HandlerCallback {

	AccountCallback(LoginActivity activity) {
		super(activity.handler, 1);
	}
}
