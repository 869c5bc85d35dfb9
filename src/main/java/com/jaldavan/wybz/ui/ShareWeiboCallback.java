/*
 * Turns each of the three outcomes of a Weibo share into a toast on the activity passed in:
 * success, failure or cancellation.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jaldavan.wybz.utils.ToastUtils;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo's answer to a share.
 */
public final class ShareWeiboCallback implements WeiboAuthListener {

	private final Activity activity;

	public ShareWeiboCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		ToastUtils.toast(activity, "分享成功");
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// The exception's message is joined directly after the failure text, with no separator
		// between them.
		ToastUtils.toast(activity, "分享失败" + e.getMessage());
	}

	@Override
	public void onCancel() {
		ToastUtils.toast(activity, "分享取消");
	}
}
