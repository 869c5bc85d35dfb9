/*
 * Robolectric tests of MenuFragment: the signed-in user's name or 未登录, the unread badge that the
 * HideMsg broadcast hides, and the four entries that each start their screen with the user id and
 * post a ChangeLeftEvent. The test object registers itself on the default EventBus and counts
 * those events in closed. settle gives real and looper time to replies that are expected to change
 * nothing.
 */
package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.ui.CourseActivity;
import com.jaldavan.wybz.ui.InformationActivity;
import com.jaldavan.wybz.ui.LoginActivity;
import com.jaldavan.wybz.ui.SettingActivity;
import com.jaldavan.wybz.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/** 侧边菜单: the user's name, the unread badge, each entry's screen; the course it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
	/**
	 * Number of ChangeLeftEvent posts received while this test is registered on the bus.
	 */
	int closed;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * EventBus finds this method by its name and event type once the test is registered.
	 */
	public void onEvent(Event.ChangeLeftEvent event) {
		closed++;
	}

	/**
	 * Half a second of real time for a server reply, then the main looper runs what it posted;
	 * used where nothing should change, so there is no state to wait for.
	 */
	static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String name(MenuFragment menu) {
		return ((TextView) menu.getView().findViewById(R.id.tv_userName)).getText().toString();
	}

	@Test
	public void unreadMessagesShowTheBadgeUntilHideMsg() {
		TestSupport.signIn("1");
		MenuFragment menu = Fragments.host(new MenuFragment());
		assertEquals("小音", name(menu));
		// The badge field stays null until a reply with unread messages creates it; for user 1 it
		// must show.
		TestSupport.waitFor(() -> menu.badge != null);
		assertEquals(View.VISIBLE, menu.badge.getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("HideMsg"));
		shadowOf(Looper.getMainLooper()).idle();
		// Checked as not VISIBLE, so either INVISIBLE or GONE passes.
		assertTrue(menu.badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void noBadgeWhenRefusedOrWithoutUnreadAndDefaultsWhenSignedOut() throws Exception {
		// No one is signed in here: no badge and the default name.
		MenuFragment menu = Fragments.host(new MenuFragment());
		settle();
		assertNull(menu.badge);
		assertEquals("未登录", name(menu));

		// User 6 is signed in but must get no badge either.
		TestSupport.signIn("6");
		menu = Fragments.host(new MenuFragment());
		settle();
		assertNull(menu.badge);
		assertEquals("北北", name(menu));
		// Clearing the stored user and calling undateUserInfo brings back the default name without
		// a new fragment.
		PreferencesUtils.saveUserInfo(RuntimeEnvironment.getApplication(), null);
		menu.undateUserInfo();
		assertEquals("未登录", name(menu));
	}

	@Test
	public void eachEntryOpensItsScreenAndClosesTheMenu() {
		TestSupport.signIn("1");
		View root = Fragments.host(new MenuFragment()).getView();
		// Registered after hosting, so only the clicks below are counted.
		EventBus.getDefault().register(this);
		int[] ids = {R.id.ll_left_msg, R.id.ll_left_setting, R.id.ll_left_course, R.id.ll_login};
		Class<?>[] screens = {InformationActivity.class, SettingActivity.class, CourseActivity.class, LoginActivity.class};
		Intent course = null;
		for (int i = 0; i < ids.length; i++) {
			root.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("1", intent.getStringExtra("userId"));
			// Lets the posted close run; after entry i the count must be i + 1, one event per
			// click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(i + 1, closed);
			// Keeps the course intent to build CourseActivity from it after the loop.
			if (screens[i] == CourseActivity.class) course = intent;
		}
		EventBus.getDefault().unregister(this);

		CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, course).setup().get();
		// The course screen is titled 使用教程 and its text contains 作词.
		assertEquals("使用教程", ((TextView) activity.findViewById(R.id.tv_center)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_course)).getText().toString().contains("作词"));
	}
}
