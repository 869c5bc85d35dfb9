// Stand-in for the Weibo SDK's SsoHandler: authorize answers at once on the main thread, as the
// Weibo app does when the user agrees; the uid is fixed per app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", "wbuid-" + Integer.toHexString(authInfo.getAppKey().hashCode()));
		values.putString("access_token", "wbtoken-" + UUID.randomUUID());
		values.putString("refresh_token", "wbrefresh-" + UUID.randomUUID());
		values.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// authorize() has answered already; no activity result carries a second answer
	}
}
