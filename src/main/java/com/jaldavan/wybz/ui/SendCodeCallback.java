package com.jaldavan.wybz.ui;

/**
 * The server's answer to a request for an SMS code, for PhoneHandler.
 */
final class SendCodeCallback extends HandlerCallback {

	SendCodeCallback(PhoneLoginActivity activity) {
		super(activity.handler, 0);
	}
}
