/*
 * Closes the cropper's progress dialog on either outcome. On success, it copies only the new head
 * URL into the current user, saves that user and returns RESULT_OK.
 */
package com.jaldavan.wybz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * Ends an avatar upload: what 1 carries the server's answer (the user with the new avatar), -1 a failed request.
 */
final class CropHandler extends Handler {

	private final CropperActivity activity;

	CropHandler(CropperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		// A what of 1 whose body does not parse into a user is treated the same as -1.
		UserBean ub = msg.what == 1 ? ParseUtils.parseUserBean((String) msg.obj) : null;
		if (ub == null) {
			ToastUtils.toast(activity, "头像上传失败");
			return;
		}
		activity.currentUser.setHeadurl(ub.getHeadurl());
		PreferencesUtils.saveUserInfo(activity, activity.currentUser);
		ToastUtils.toast(activity, "头像上传成功");
		// The caller receives RESULT_OK with success set to true; on failure the screen stays open
		// instead.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("success", true));
		activity.finish();
	}
}
