/*
 * Handles the answer to a publish. A returned work id is saved, announced and the local draft
 * deleted. Any other answer lets the user publish again.
 */
package com.jaldavan.wybz.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * Ends a publish: what 1 carries the server's answer (the new work's id), -1 a failed request.
 */
final class ShareMainHandler extends Handler {

	private final ShareActivity1 activity;

	ShareMainHandler(ShareActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The progress layout is hidden on every answer, success or not.
		activity.progressLayout.setVisibility(View.GONE);
		String mid = msg.what == 1 ? ParseUtils.parseMusicId((String) msg.obj) : null;
		if (mid == null) {
			// A failed request (-1) is not parsed and gets the default text.
			MsgBean mb = msg.what == 1 ? ParseUtils.parseMsgBean((String) msg.obj) : null;
			ToastUtils.toast(activity, mb == null ? "上传失败，请重新发布" : mb.getMessage());
			// The save view is shown again so the user can retry.
			activity.saveView.setVisibility(View.VISIBLE);
			return;
		}
		activity.workId = mid;
		ToastUtils.toast(activity, "发布成功");
		activity.sendBroadcast(new Intent("action_update_user"));
		// The local draft is deleted only after the server has confirmed the new work.
		new DBManager(activity).delCzMusicBean(activity.musicBean.getId());
	}
}
