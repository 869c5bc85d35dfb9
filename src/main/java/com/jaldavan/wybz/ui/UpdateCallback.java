package com.jaldavan.wybz.ui;

import android.content.Context;

import com.pgyersdk.update.UpdateManagerListener;
import com.jaldavan.wybz.utils.ToastUtils;

/**
 * The Pgyer update check at the tab-bar home's start: a new version is told to the user, no new
 * version goes unsaid.
 */
final class UpdateCallback extends UpdateManagerListener {

	private final Context context;

	UpdateCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onUpdateAvailable(String result) {
		ToastUtils.toast(context, "发现新版本");
	}

	@Override
	public void onNoUpdateAvailable() {
	}
}
