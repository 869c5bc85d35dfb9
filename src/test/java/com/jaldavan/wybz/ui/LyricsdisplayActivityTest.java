/*
 * Tests the lyric sheet screen for sheets 201, 202 and 205 of the test server. open starts
 * LyricsdisplayActivity with the id and a title extra and polls the private lyricsdisplayBean
 * field, so callers can read the shown text once it returns. Like state is read from the private
 * is_zan field: for user 4 it starts at 1 on sheet 201, and a tap turns it to 0. Opening the same
 * sheet again shows whether the server kept the change.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A lyric sheet (from home, search, profiles and lyric lists): shown, liked, its author, report. */
@RunWith(RobolectricTestRunner.class)
public class LyricsdisplayActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	static Activity open(String id) {
		// The title extra is only "t"; the header text checked later comes from the loaded sheet.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsdisplayActivity.class).putExtra("id", id).putExtra("title", "t");
		Activity a = Robolectric.buildActivity(LyricsdisplayActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> ReflectionHelpers.getField(a, "lyricsdisplayBean") != null);
		return a;
	}

	@Test
	public void showsTheSheetAndLikesIt() throws Exception {
		TestSupport.signIn("4");
		Activity a = open("201");
		assertEquals("写给夏天", text(a, R.id.tv_center));
		assertEquals("夏天的风吹过\n我们的爱在路上", text(a, R.id.ly_content));
		assertEquals("小音", text(a, R.id.ly_user));
		// The pattern pins the year and month and accepts any day and time.
		assertTrue(text(a, R.id.ly_createday).matches("2017-07-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(1, (int) ReflectionHelpers.getField(a, "is_zan"));
		a.findViewById(R.id.ly_zam).performClick();
		TestSupport.waitFor(() -> (int) ReflectionHelpers.getField(a, "is_zan") == 0);
		// A fresh open reads is_zan from the server again, so 0 here means the change was stored.
		assertEquals(0, (int) ReflectionHelpers.getField(open("201"), "is_zan"));
	}

	@Test
	public void signedOutLikeAsksToSignIn() {
		// a template sheet, kept as a JSON array of its lines, shows as lines
		Activity a = open("202");
		assertTrue(text(a, R.id.ly_content).startsWith("风吹过我的窗\n我把爱写成歌\n"));
		// Signed out, the tap only asks for sign-in and leaves the like button clickable.
		a.findViewById(R.id.ly_zam).performClick();
		assertEquals("请先登录后再进行操作！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.ly_zam).isClickable());
	}

	@Test
	public void opensTheAuthorAndTheReport() {
		Activity a = open("205");
		a.findViewById(R.id.rl_head).performClick();
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// Tapping the head passes sheet 205's author id and name to the profile.
		assertEquals("3", user.getStringExtra("authorid"));
		assertEquals("木子", user.getStringExtra("author"));
		a.findViewById(R.id.iv_warning).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(SetingFeedActivity.class.getName(), report.getComponent().getClassName());
		// The report page is opened with type 1.
		assertEquals(1, report.getIntExtra("type", 0));
		// Exactly the two taps started something, and nothing else is queued.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
