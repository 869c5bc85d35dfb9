package com.jaldavan.wybz;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.utils.PreferencesUtils;

import stubserver.StubServer;

/**
 * Tests run against stubs/server: started once per JVM on a free port, back to its seed data for
 * each test. Seeded users "1".."6" ("1" has works, lyric sheets, follows, fans and unread messages).
 */
public class TestSupport {
	private static String base;

	/** Call in @Before: the app's onCreate has set BASE_URL from the resources by then. */
	public static String startServer() throws IOException {
		if (base == null) base = "http://127.0.0.1:" + StubServer.start(0);
		StubServer.reset();
		MyHttpClient.BASE_URL = base;
		return base;
	}

	/** Idles the main looper (where loopj and Volley answer) until the condition holds, for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; ; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs a seeded user in as the sign-in screen does. */
	public static UserBean signIn(String userid) {
		UserBean user = new Gson().fromJson(StubServer.user(userid), UserBean.class);
		PreferencesUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		MyApplication.isLogin = true;
		return user;
	}
}
