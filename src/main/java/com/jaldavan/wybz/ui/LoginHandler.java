package com.jaldavan.wybz.ui;

import android.os.Handler;
import android.os.Message;

import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.utils.LoginUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * Ends a sign-in on the main thread: what 1 carries the server's answer (a user, or a refusal), -1 a failed request.
 */
class LoginHandler extends Handler {

	final BaseActivity activity;

	LoginHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideLoading();
		UserBean ub = msg.what == 1 ? ParseUtils.parseUserBean((String) msg.obj) : null;
		if (ub != null) {
			ToastUtils.toast(activity, "登录成功");
			LoginUtils.login(activity, ub);
			activity.finish();
		} else {
			ToastUtils.toast(activity, msg.what == 1 ? "登录失败" : "请求失败");
		}
	}
}
