package com.jaldavan.wybz.ui;

import android.os.Handler;
import android.os.Message;

import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * The published work's detail, which the shares read: what 1 carries the server's answer, -1 a failed request.
 */
final class ShareUpdateHandler extends Handler {

	private final ShareActivity1 activity;

	ShareUpdateHandler(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		MusicDetailBean detail = msg.what == 1 ? ParseUtils.parseMusicDetailBean((String) msg.obj) : null;
		if (detail == null) {
			ToastUtils.toast(activity, "加载失败");
			return;
		}
		activity.songBean = detail;
		activity.loadCover(detail.getPic());
	}
}
