/*
 * Tests the tab-bar home IndexActivity and its counterpart IndexActivity1 against the test server.
 * start builds the activity into the shared activity field, which tap and back then act on. tap
 * clicks a view and returns the next started intent, or null if nothing started. Help is queued on
 * the first start only, so tests that don't check it clear that intent before tapping. The back
 * test installs NoExit so that System.exit throws a SecurityException the test can catch, and
 * removes it in finally.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;

/** The tab-bar home: first-run help, the tabs with the sign-in gate, the 作词/作曲 popup, back. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * Set by start; tap and back act on it, so start must run before either.
	 */
	IndexActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	IndexActivity start() {
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		return activity;
	}

	Intent tap(int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started nothing, which is how a signed-in avatar tap is told
		// from a signed-out one.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void helpOnTheFirstRunOnly() {
		// The first start in a test queues the help page; a second start after help is dismissed
		// queues nothing, so the first-run mark outlives the activity.
		Intent help = shadowOf(start()).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), name(help));
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		page.findViewById(R.id.help_btn_start).performClick();
		assertTrue(page.isFinishing());
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void tabsWithSignInWhenSignedOut() {
		start();
		// Drops the queued help intent so the next tap's result is its own.
		shadowOf(activity).clearNextStartedActivities();
		assertEquals(LoginActivity.class.getName(), name(tap(R.id.index_iv_user)));
		assertTrue(activity.mainFragment.isVisible());

		TestSupport.signIn("1");
		// Signed in, the avatar switches to the user fragment instead of starting login; the
		// fragment switch completes later, so it is polled.
		assertNull(tap(R.id.index_iv_user));
		TestSupport.waitFor(() -> activity.userFragment.isVisible());
		assertFalse(activity.mainFragment.isVisible());
		tap(R.id.index_iv_main);
		TestSupport.waitFor(() -> activity.mainFragment.isVisible() && !activity.userFragment.isVisible());
	}

	@Test
	public void makePopupOpensLyricsAndSong() {
		start();
		shadowOf(activity).clearNextStartedActivities();
		View popup = activity.findViewById(R.id.index_layout_make);
		tap(R.id.index_iv_make);
		assertEquals(View.VISIBLE, popup.getVisibility());
		tap(R.id.index_layout_hide);
		assertEquals(View.GONE, popup.getVisibility());

		tap(R.id.index_iv_make);
		assertEquals(MakeWordActivity.class.getName(), name(tap(R.id.index_iv_zuoci)));
		assertEquals(View.GONE, popup.getVisibility());
		// Opening the lyrics editor also sends a stop-music broadcast, the first broadcast in this
		// test.
		assertEquals("action_stop_music", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		tap(R.id.index_iv_make);
		assertEquals(MakeSongActivity.class.getName(), name(tap(R.id.index_iv_zuoqu)));
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void theTwinStartsWithTheFeedAndTheSameTabs() {
		IndexActivity1 twin = Robolectric.buildActivity(IndexActivity1.class).setup().get();
		// The twin loads the same first page of 20 works before its tabs are tried.
		TestSupport.waitFor(() -> twin.mainFragment.listAdapter.getCount() == 20);
		shadowOf(twin).clearNextStartedActivities();
		twin.findViewById(R.id.index_iv_user).performClick();
		assertEquals(LoginActivity.class.getName(), name(shadowOf(twin).getNextStartedActivity()));
		twin.findViewById(R.id.index_iv_make).performClick();
		twin.findViewById(R.id.index_iv_zuoqu).performClick();
		assertEquals(MakeSongActivity.class.getName(), name(shadowOf(twin).getNextStartedActivity()));
	}

	/** System.exit would end the test JVM: here it throws instead. */
	static final class NoExit extends SecurityManager {
		/**
		 * The empty override lets every other permission check pass, so only exit is blocked.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Turns the exit into an exception that carries its status, which the test checks as
			// "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	void back() {
		// Only a key-down event is sent, so the activity must act on key down alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backClosesThePanelThenTwoBacksLeave() {
		start();
		TestSupport.waitFor(() -> activity.mainFragment.listAdapter.getCount() == 20);
		GridView grid = (GridView) activity.mainFragment.getView().findViewById(R.id.main_gv_content);
		// Clicking the first card opens the play panel and starts the player service for work 126.
		activity.mainFragment.listAdapter.getView(0, null, grid).performClick();
		TestSupport.waitFor(() -> activity.playFragment.isVisible());
		assertEquals("126", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("id"));
		back();
		TestSupport.waitFor(() -> !activity.playFragment.isVisible());
		// The first back only closes the panel, so no exit prompt has been shown yet.
		assertNull(ShadowToast.getTextOfLatestToast());

		back();
		// The second back shows the exit prompt; a third one straight after calls System.exit(0).
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		System.setSecurityManager(new NoExit());
		try {
			back();
			fail("a second back within 2 s leaves");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Clearing the manager in finally keeps it from blocking exit in later tests.
			System.setSecurityManager(null);
		}
	}
}
