/*
 * Covers the current SettingActivity and the older SetingActivity. Each settings row must start
 * the right screen, the name and avatar rows start screens for a result, and the exit row signs
 * the user out. The test instance registers with the default EventBus in setUp and counts
 * LoginOutEvent posts in signedOut. tearDown unregisters it so later tests do not deliver events
 * to a finished instance. open taps a row, takes the next started intent and checks its target
 * class.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/** 设置 (SettingActivity, and the older SetingActivity): its rows open their screens; 退出登录 signs out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Count of LoginOutEvent posts received since setUp; JUnit makes a fresh instance per test, so
	 * it starts at 0.
	 */
	private int signedOut;

	/**
	 * EventBus finds this handler by its onEvent name and its parameter type.
	 */
	public void onEvent(Event.LoginOutEvent e) {
		signedOut++;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/** Taps the row and answers the screen it opened. */
	static Intent open(Activity a, int row, Class<?> screen) {
		a.findViewById(row).performClick();
		// getNextStartedActivity also removes the intent, so each later open call sees only the
		// intent of its own row.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void rowsOpenTheirScreensAndExitSignsOut() throws Exception {
		Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		open(a, R.id.seting_fankui, SetingFeedActivity.class);
		open(a, R.id.seting_help, CourseActivity.class);
		String about = open(a, R.id.seting_about, BrowserActivity.class).getStringExtra("url");
		assertEquals(MyHttpClient.BASE_URL + "/html/xieyi.html", about);
		// Fetching the URL from the test server checks that the page the about row points to
		// exists.
		assertTrue(TestSupport.call(about).contains("关于我们"));
		// SetingUs is built from the intent the row started, so it runs with whatever extras the
		// settings screen sent.
		Activity us = Robolectric.buildActivity(SetingUs.class, open(a, R.id.seting_us, SetingUs.class)).setup().get();
		assertEquals("版本 1.3", ((TextView) us.findViewById(R.id.seting_us_version)).getText().toString());
		a.findViewById(R.id.seting_pingfen).performClick();
		assertEquals("market://details?id=com.jaldavan.wybz", shadowOf(a).getNextStartedActivity().getDataString());
		// With checkActivities on, Robolectric makes startActivity throw when nothing resolves the
		// intent, which drives the screen into its 未找到应用市场 toast.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.seting_pingfen).performClick();
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.seting_exit).performClick();
		assertTrue(a.isFinishing());
		assertFalse(MyApplication.isLogin);
		assertNull(PreferencesUtils.getUserInfo(a).getUserid());
		// Exactly one sign-out event; a duplicate post would make it 2.
		assertEquals(1, signedOut);
	}

	@Test
	public void nameAndAvatarRowsChangeThem() throws Exception {
		Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.seting_name1);
		assertEquals("小音", name.getText().toString());
		a.findViewById(R.id.seting_name).performClick();
		// The name row starts for a result; this intent builds the edit screen and later routes
		// its result back.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity update = Robolectric.buildActivity(SetingUpdateName.class, edit).setup().get();
		((EditText) update.findViewById(R.id.seting_update)).setText("新名字");
		update.findViewById(R.id.seting_pass).performClick();
		TestSupport.waitFor(update::isFinishing);
		// receiveResult passes the edit screen's own result intent to onActivityResult, which
		// refreshes the shown name.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		assertEquals("新名字", name.getText().toString());
		a.findViewById(R.id.setting_civ_photo).performClick();
		assertEquals(CropperActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void olderSettingsShowTheUserAndOpenTheirScreens() {
		Activity a = Robolectric.buildActivity(SetingActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.seting_name1);
		// The older screen loads the user asynchronously, so the name is awaited before rows are
		// tapped.
		TestSupport.waitFor(() -> "小音".equals(name.getText().toString()));
		assertEquals("小音", open(a, R.id.seting_name, SetingUpdateName.class).getStringExtra("name"));
		open(a, R.id.setting_civ_photo, CropperActivity.class);
		// The older screen passes the signed-in user's id to feedback as "userId".
		assertEquals("1", open(a, R.id.seting_fankui, SetingFeedActivity.class).getStringExtra("userId"));
		open(a, R.id.seting_help, CourseActivity.class);
		Robolectric.buildActivity(SetingAboutActivity.class, open(a, R.id.seting_about, SetingAboutActivity.class)).setup();
		open(a, R.id.seting_us, SetingUs.class);

		// Exiting the older screen starts LoginActivity and finishes itself.
		open(a, R.id.seting_exit, LoginActivity.class);
		assertTrue(a.isFinishing());
		assertNull(PreferencesUtils.getUserInfo(a).getUserid());
	}
}
