package com.jaldavan.wybz.ui;

import android.os.Bundle;

import com.jaldavan.wybz.utils.PreferencesUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo's answer to a sign-in for sharing: a valid token is kept and the share is sent with it.
 */
final class ShareSsoCallback implements WeiboAuthListener {

	private final ShareActivity1 activity;

	ShareSsoCallback(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		if (token.isSessionValid()) {
			PreferencesUtils.saveSinaAccessToken(activity, token);
			activity.sendWeiboShare(token);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}

	@Override
	public void onCancel() {
	}
}
