package com.jaldavan.wybz.ui;

import android.os.Message;

import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * LoginHandler for the phone screen; what 0 carries the answer to a request for an SMS code.
 */
final class PhoneHandler extends LoginHandler {

	PhoneHandler(PhoneLoginActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			super.handleMessage(msg);
			return;
		}
		activity.hideLoading();
		ToastUtils.toast(activity, ParseUtils.checkCode((String) msg.obj) ? "验证码已发送" : "验证码发送失败");
	}
}
