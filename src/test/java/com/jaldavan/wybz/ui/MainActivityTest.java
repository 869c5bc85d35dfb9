/*
 * Tests MainActivity, the home screen with a view pager of tabs, a floating button overlay, a
 * sliding menu and a now-playing button. start builds the activity into the shared activity field
 * and waits until the grid holds 6 items; tap clicks a view and returns the next started intent.
 * swipe feeds the SlidingMenu a synthetic drag from the left edge, so tests can check whether the
 * menu opens, which depends on sign-in state. The last test counts registered receivers before and
 * after a full lifecycle.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.service.PlayAudioService;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.LoginUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** The start: home with its tabs, overlay and now-playing button; the menu signed in and out; each job's first tap. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid fills from the server, so tests that tap it need all 6 items loaded first.
		TestSupport.waitFor(() -> grid().getCount() == 6);
	}

	AdapterView<?> grid() {
		return (AdapterView<?>) activity.findViewById(R.id.gridView);
	}

	Intent tap(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	void swipe(SlidingMenu sm) {
		long t = SystemClock.uptimeMillis();
		// A drag from x 5 near the left edge, moving to x 40, 100 and so on up to 400 in steps of
		// 60, each timed x ms after the down event, then up at x 400 after 500 ms.
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		for (int x = 40; x <= 400; x += 60) {
			sm.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, 300, 0));
	}

	@Test
	public void homeTabsFollowThePagerAndTheFabOpensTheOverlay() {
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		activity.findViewById(R.id.tv_tab_3).performClick();
		// Tab 3 maps to page index 2.
		assertEquals(2, pager.getCurrentItem());
		int yellow = activity.getResources().getColor(R.color.yellow);
		assertEquals(yellow, ((TextView) activity.findViewById(R.id.tv_tab_3)).getCurrentTextColor());
		// Changing the page from code recolors the matching tab, so tabs follow the pager both
		// ways.
		pager.setCurrentItem(1);
		assertEquals(yellow, ((TextView) activity.findViewById(R.id.tv_tab_2)).getCurrentTextColor());

		View frame = activity.findViewById(R.id.ll_frame);
		activity.findViewById(R.id.fabtoolbar_fab).performClick();
		assertEquals(View.VISIBLE, frame.getVisibility());
		// Choosing an entry from the overlay also hides it.
		assertEquals(MakeWordActivity.class.getName(), tap(R.id.rl_zuoci).getComponent().getClassName());
		assertEquals(View.GONE, frame.getVisibility());
		activity.findViewById(R.id.fabtoolbar_fab).performClick();
		assertEquals(MakeSongActivity.class.getName(), tap(R.id.rl_zuoqu).getComponent().getClassName());
	}

	@Test
	public void signedOutTheAvatarOpensSignInAndTheMenuDoesNotSwipe() {
		start();
		assertEquals(LoginActivity.class.getName(), tap(R.id.rl_left).getComponent().getClassName());
		// Signed out, the same drag must not open the menu.
		swipe(activity.getSlidingMenu());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(SearchActivity.class.getName(), tap(R.id.rl_search).getComponent().getClassName());
	}

	@Test
	public void signInOpensTheMenuAndSignOutClosesIt() {
		start();
		SlidingMenu sm = activity.getSlidingMenu();
		// Logging in with the user from TestSupport.signIn fills the menu header with that user's
		// name.
		LoginUtils.login(activity, TestSupport.signIn("1"));
		assertEquals("小音", ((TextView) activity.findViewById(R.id.tv_userName)).getText().toString());
		swipe(sm);
		assertTrue(sm.isMenuShowing());
		// While the menu is open the dim view stays above half alpha.
		assertTrue(activity.findViewById(R.id.view).getAlpha() > 0.5f);
		// Signed in, the avatar toggles the menu instead of starting login.
		activity.findViewById(R.id.rl_left).performClick();
		assertFalse(sm.isMenuShowing());
		activity.findViewById(R.id.rl_left).performClick();
		assertTrue(sm.isMenuShowing());
		assertEquals(MineActivity.class.getName(), tap(R.id.ll_left_mine).getComponent().getClassName());
		// The menu closes after a delay once the mine page starts; idling the main looper for 500
		// ms runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(sm.isMenuShowing());

		sm.showMenu();
		// Signs out as the app does, by clearing the stored user and the flag and posting
		// LoginOutEvent; the open menu closes at once, and drags no longer open it.
		PreferencesUtils.saveUserInfo(activity, null);
		MyApplication.isLogin = false;
		de.greenrobot.event.EventBus.getDefault().post(new com.jaldavan.wybz.common.Event.LoginOutEvent());
		assertFalse(sm.isMenuShowing());
		swipe(sm);
		assertFalse(sm.isMenuShowing());
	}

	@Test
	public void aTappedWorkPlaysAndTheNowPlayingButtonReopensIt() {
		start();
		grid().performItemClick(grid().getAdapter().getView(0, null, grid()), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), intent.getComponent().getClassName());
		MyApplication.musicId = intent.getStringExtra("id");
		PlayAudioService.status = 3;
		// With musicId and the service status set, the now-playing button must reopen the player
		// for the same id.
		intent = tap(R.id.rl_current_music);
		assertEquals(MyApplication.musicId, intent.getStringExtra("id"));
	}

	@Test
	public void closedItLeavesNoReceiverOfHomeOrMenuBehind() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int before = app.getRegisteredReceivers().size();
		// pause, stop and destroy run the whole lifecycle, so any receiver registered on the way
		// and not removed would raise the count.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertEquals(before, app.getRegisteredReceivers().size());
	}
}
