/*
 * Signs in through each login button of LoginActivity against the test server and counts
 * Event.LoginSuccessEvent through onEvent while the test is registered, from setUp to tearDown.
 * setUp clears MyApplication.isLogin so each sign-in starts signed out. signIn builds a fresh
 * LoginActivity and taps the button; for WeChat it also builds the WXEntryActivity that was
 * started, so that activity can finish the login. It then checks the toast, the login flag,
 * exactly one success event and a non-empty stored user id.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** 登录 by WeChat (answered in WXEntryActivity), QQ and Weibo through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Reset at the start of each signIn, so a second sign-in in one test is counted on its own.
	 */
	private int signedIn;

	public void onEvent(Event.LoginSuccessEvent e) {
		signedIn++;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MyApplication.isLogin = false;
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/** Signs in with the button and answers the user the app now holds. */
	private UserBean signIn(int button) {
		signedIn = 0;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		if (button == R.id.login_tv_wechat) {
			Intent wx = shadowOf(login).getNextStartedActivity();
			assertTrue(wx.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
			// The WeChat answer is handled in WXEntryActivity, so the login only completes once
			// that activity is built from the intent.
			Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		}
		TestSupport.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.isLogin);
		assertEquals(1, signedIn);
		// The user is read from preferences, so this checks what was stored, not only what was
		// shown.
		UserBean user = PreferencesUtils.getUserInfo(login);
		assertFalse(user.getUserid().isEmpty());
		return user;
	}

	@Test
	public void wechatSignsIn() {
		assertEquals("wechat用户27", signIn(R.id.login_tv_wechat).getName());
	}

	@Test
	public void qqSignsInTheSameUserAgain() {
		UserBean user = signIn(R.id.login_tv_qq);
		assertEquals("qq用户27", user.getName());
		// A second QQ sign-in must return the same user id as the first.
		assertEquals(user.getUserid(), signIn(R.id.login_tv_qq).getUserid());
	}

	@Test
	public void weiboSignsIn() {
		assertEquals("weibo用户27", signIn(R.id.login_tv_sina).getName());
	}
}
