/*
 * Reaches PhoneLoginActivity the way a user does, through the phone link on the login screen, and
 * runs the SMS-code sign-in against the test server. The test instance registers on the EventBus
 * to count login-success events. Each step is checked by the toast it shows.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** 手机号登录: a code by SMS, then the phone and that code; a bad number, an empty or wrong code are refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
	/**
	 * Incremented by onEvent, which EventBus calls for each LoginSuccessEvent posted while this
	 * instance is registered.
	 */
	private int signedIn;
	private PhoneLoginActivity phone;

	public void onEvent(Event.LoginSuccessEvent e) {
		signedIn++;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// isLogin is static, so it is cleared here to keep one test's sign-in from leaking into
		// the next.
		MyApplication.isLogin = false;
		EventBus.getDefault().register(this);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_phone).performClick();
		// The phone screen is built from the intent the login screen started.
		phone = Robolectric.buildActivity(PhoneLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		// Unregistering keeps a finished test instance from receiving the next test's events.
		EventBus.getDefault().unregister(this);
	}

	private void type(String number, String code) {
		((EditText) phone.findViewById(R.id.login_et_phone)).setText(number);
		((EditText) phone.findViewById(R.id.login_et_code)).setText(code);
	}

	private void tap(int id, String toast) {
		// Clearing toasts first prevents the wait from matching the same text left over from an
		// earlier step.
		ShadowToast.reset();
		phone.findViewById(id).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signsInWithTheSmsCode() {
		// Ten digits: the number is refused before any code is sent.
		type("1540000000", "");
		tap(R.id.login_tv_code, "请输入正确的手机号码");
		type("13800000001", "");
		tap(R.id.login_tv_code, "验证码已发送");
		tap(R.id.login_tv_login, "验证码不能为空");
		String code = StubServer.lastCode("13800000001");
		// Picks a six-digit code that differs from the issued one: 000001 if the issued code is
		// 000000, otherwise 000000.
		type("13800000001", code.equals("000000") ? "000001" : "000000");
		tap(R.id.login_tv_login, "登录失败");
		assertFalse(MyApplication.isLogin);
		type("13800000001", code);
		tap(R.id.login_tv_login, "登录成功");
		assertTrue(phone.isFinishing());
		assertTrue(MyApplication.isLogin);
		// Exactly one success event was posted, even after the earlier failed attempt.
		assertEquals(1, signedIn);
		assertEquals("小音", PreferencesUtils.getUserInfo(phone).getName());
	}

	@Test
	public void failedRequestIsShown() {
		// With requests aimed at a loopback port that fails, login shows 请求失败 and the screen stays
		// open.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		type("13800000001", "123456");
		tap(R.id.login_tv_login, "请求失败");
		assertFalse(phone.isFinishing());
	}
}
