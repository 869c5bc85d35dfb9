package com.jaldavan.wybz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * WXEntryActivity has signed the user in through WeChat: the sign-in screen closes.
 */
final class LoginSuccessReceiver extends BroadcastReceiver {

	private final LoginActivity activity;

	LoginSuccessReceiver(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
