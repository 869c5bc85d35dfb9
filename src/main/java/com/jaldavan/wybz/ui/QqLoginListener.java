package com.jaldavan.wybz.ui;

import com.jaldavan.wybz.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ's answer to a sign-in: its openid signs the user in on the server.
 */
final class QqLoginListener implements IUiListener {

	private final LoginActivity activity;

	QqLoginListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		activity.loginThirdParty("qq", ((JSONObject) response).optString("openid"));
	}

	@Override
	public void onError(UiError error) {
		activity.hideLoading();
		ToastUtils.toast(activity, "登录失败");
	}

	@Override
	public void onCancel() {
		activity.hideLoading();
	}
}
