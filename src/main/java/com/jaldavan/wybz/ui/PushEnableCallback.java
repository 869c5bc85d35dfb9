package com.jaldavan.wybz.ui;

import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengCallback;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * The answer to enabling Umeng push at the tab-bar home's start; a failure is told to the user.
 */
final class PushEnableCallback implements IUmengCallback {

	private final Context context;

	PushEnableCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess() {
		Log.d("push", "enabled");
	}

	@Override
	public void onFailure(String s, String s1) {
		ToastUtils.toast(context, "推送开启失败");
	}
}
