/*
 * Opens the follows and fans lists the way a profile does, through "type" and "userid" extras,
 * against the test server signed in as user 1. It covers two MyFollowActivity classes: the one in
 * ui.mine, whose list id is listview, and the one in ui, whose list id is listView. It checks
 * follow-back from a row and opening a profile. It also checks that follow changes stay in step
 * across live screens: the follow count on MineActivity and the rows of an open list.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Follows and fans lists, both generations: follow back from a row, open a profile, rows and counts in step. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	/** Opened as a profile does: "type" 0 follows, 1 fans, of "userid". */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, int type, String userid) {
		// Runs the full setup, so the list's request is already sent when this returns.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("userid", userid)).setup();
	}

	/**
	 * Builds a fresh row view for the position each time, so the label reflects the adapter's
	 * current data and not a view cached earlier.
	 */
	static String state(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_follow_state)).getText().toString();
	}

	/** My fans 阿杰, 木子 (followed back) and 夏夜 (not): following 夏夜 back makes the row mutual. */
	@Test
	public void followBackFromMyFansAndOpenTheProfile() throws Exception {
		// Type 1 for user 1 is my fans list, titled 我的粉丝.
		com.jaldavan.wybz.ui.mine.MyFollowActivity a = open(com.jaldavan.wybz.ui.mine.MyFollowActivity.class, 1, "1").get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("我的粉丝", text(a, R.id.tv_center));
		assertEquals("互相关注", state(list, 0));
		assertEquals("关注", state(list, 2));
		// Taps the follow button inside row 2; the label changes only after the request returns,
		// hence the wait.
		list.getAdapter().getView(2, null, list).findViewById(R.id.ll_follow).performClick();
		TestSupport.waitFor(() -> "互相关注".equals(state(list, 2)));
		// The server confirms that user 1 now follows user 5.
		assertTrue(call("/getguanzhustatus.php?userid=1&otherusrid=5").contains("\"status\":1"));
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(com.jaldavan.wybz.ui.mine.UserInfoActivity.class.getName(), next.getComponent().getClassName());
		// The profile receives the tapped row's user id as "authorid".
		assertEquals("5", next.getStringExtra("authorid"));
	}

	/** Unfollowing in my follows list lowers my page's follow count; unfollowing on the profile drops the row. */
	@Test
	public void myFollowsKeepCountAndRowsInStep() {
		// MineActivity is kept alive so its follow count, starting at 2, can be watched while the
		// user unfollows on another screen.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		TestSupport.waitFor(() -> "2".equals(text(mine, R.id.user_follownum)));
		MyFollowActivity a = open(MyFollowActivity.class, 0, "1").get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals("我的关注", text(a, R.id.tv_center));
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_follow).performClick();
		// Unfollowing row 1 in the list lowers MineActivity's count to 1 without that page being
		// reopened.
		TestSupport.waitFor(() -> "1".equals(text(mine, R.id.user_follownum)));
		list.performItemClick(null, 0, 0);
		// The profile is built from the intent the list started when row 0 was tapped.
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		TestSupport.waitFor(() -> "已关注".equals(text(profile.get(), R.id.tv_follow_state)));
		profile.get().findViewById(R.id.ll_follow).performClick();
		TestSupport.waitFor(() -> "+ 关注".equals(text(profile.get(), R.id.tv_follow_state)));
		// No wait follows: the row must already be gone from the list when destroy returns,
		// leaving 1 row.
		profile.pause().stop().destroy();
		assertEquals(1, list.getCount());
	}

	/** 北北 has no signature: her row, recycled for 阿杰's, shows his. */
	@Test
	public void aRecycledRowShowsItsSignature() throws Exception {
		// Changes follow data on the server before opening; after it, user 1's follows list holds
		// three rows.
		call("/setfocus.php?userid=6&focususerid=1&iscancel=true");
		MyFollowActivity a = open(MyFollowActivity.class, 0, "1").get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getCount() == 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.user_sign).getVisibility());
		// Reusing row 2's view, whose signature is hidden, for position 0 must make the signature
		// visible again, so the adapter has to reset visibility on each bind.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, row, list).findViewById(R.id.user_sign).getVisibility());
	}

	/** Another user's fans (阿杰's: 小音, 陈默, 夏夜); leaving a fan's profile unfollowed keeps the rows. */
	@Test
	public void anotherUsersFansKeepTheirRows() {
		// For another user's fans, the title is 粉丝, not 我的粉丝.
		MyFollowActivity a = open(MyFollowActivity.class, 1, "2").get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("粉丝", text(a, R.id.tv_center));
		list.performItemClick(null, 1, 0);
		// A fan's profile is opened and closed without unfollowing, and the three rows stay.
		Robolectric.buildActivity(UserInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().pause().stop().destroy();
		assertEquals(3, list.getCount());
	}
}
