package com.jaldavan.wybz.ui;

import android.os.Handler;
import android.os.Message;

import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * Shows the user's name and avatar: what 1 carries the server's profile, -1 a failed request (the stored name stays).
 */
final class SetingHandler extends Handler {

	private final SetingActivity activity;

	SetingHandler(SetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		MineBean mb = msg.what == 1 ? ParseUtils.parseMineBean((String) msg.obj) : null;
		if (mb != null) {
			activity.nameText.setText(mb.getName());
			MyImageLoader.getInstance(activity).loadImage(activity.avatarView, mb.getHeadurl());
		} else {
			ToastUtils.toast(activity, "网络异常");
			activity.nameText.setText(activity.userBean.getName());
		}
	}
}
