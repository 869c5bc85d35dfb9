package com.jaldavan.wybz.ui;

/**
 * The server's answer to a QQ or Weibo sign-in, for LoginHandler.
 */
final class ThirdPartyCallback extends HandlerCallback {

	ThirdPartyCallback(LoginActivity activity) {
		super(activity.handler, 1);
	}
}
