/*
 * Reports QQ's share result in a toast. Only a completed share closes ShareActivity1; an error or
 * cancel leaves it open.
 */
package com.jaldavan.wybz.ui;

import com.jaldavan.wybz.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ's answer to a share: done, the screen closes.
 */
final class ShareQqCallback implements IUiListener {

	private final ShareActivity1 activity;

	ShareQqCallback(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		activity.finish();
		ToastUtils.toast(activity, "分享成功");
	}

	@Override
	public void onError(UiError error) {
		// QQ's own error text is appended to the message.
		ToastUtils.toast(activity, "分享失败" + error.errorMessage);
	}

	@Override
	public void onCancel() {
		ToastUtils.toast(activity, "分享取消");
	}
}
