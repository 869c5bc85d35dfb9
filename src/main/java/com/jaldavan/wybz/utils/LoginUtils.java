package com.jaldavan.wybz.utils;

import android.content.Context;

import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.ui.MyApplication;

import de.greenrobot.event.EventBus;

/**
 * The end every sign-in shares.
 */
public class LoginUtils {

	/**
	 * Keeps the user, marks the app signed in and tells the screens that wait for it.
	 */
	public static void login(Context context, UserBean ub) {
		PreferencesUtils.saveUserInfo(context, ub);
		MyApplication.isLogin = true;
		EventBus.getDefault().post(new Event.LoginSuccessEvent());
	}
}
