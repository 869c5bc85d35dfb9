package com.jaldavan.wybz.ui;

import android.os.Bundle;

import com.jaldavan.wybz.utils.ToastUtils;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo's answer to a sign-in: its uid signs the user in on the server.
 */
final class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

	private final LoginActivity activity;

	WeiboAuthListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		activity.loginThirdParty("weibo", values.getString("uid"));
	}

	@Override
	public void onWeiboException(WeiboException e) {
		activity.hideLoading();
		ToastUtils.toast(activity, "登录失败");
	}

	@Override
	public void onCancel() {
		activity.hideLoading();
	}
}
