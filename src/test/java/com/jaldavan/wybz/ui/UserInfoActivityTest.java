/*
 * Tests both UserInfoActivity classes, the one in this package and the newer one in ui.mine, each
 * opened with authorid 4 against the local test server. The signed-in tests first call FOLLOW, so
 * user 1 already follows user 4 when the screen loads. Each screen then toggles the follow twice,
 * checks the intents for its follows and fans lists, and plays a work from its list, with the
 * whole list queued in MyApplication.ids. Two more tests cover a signed-out follow tap and a
 * server that cannot be reached.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, both generations: follow and unfollow, its follows and fans, play a work. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Opened as search and the player do: the "authorid" extra (陈默, "4", follows 1 user, no fans). */
	static <T extends Activity> T open(Class<T> screen, String authorid) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// returned screen is fully running.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("authorid", authorid)).setup().get();
	}

	static ListView tab(Activity a, int i) {
		// Each child of user_layout_content is a page with its own listview, and i picks the page.
		// The works list is page 0.
		return (ListView) ((ViewGroup) a.findViewById(R.id.user_layout_content)).getChildAt(i).findViewById(R.id.listview);
	}

	/** Opened once user 1 follows 4 (so the answers are seen before a tap): unfollows, then follows again. */
	static void followAndUnfollow(Activity a, int button) throws Exception {
		// The state FOLLOW leaves behind: user 4 follows 1 user and has 1 fan, and the button
		// reads as followed.
		TestSupport.waitFor(() -> "1".equals(text(a, R.id.user_follownum)) && "1".equals(text(a, R.id.user_fansnum))
				&& "已关注".equals(text(a, R.id.tv_follow_state)));
		// The first tap unfollows. The fan count drops to 0, and the server's status for user 1
		// and user 4 reads 0.
		a.findViewById(button).performClick();
		TestSupport.waitFor(() -> "+ 关注".equals(text(a, R.id.tv_follow_state)));
		assertEquals("0", text(a, R.id.user_fansnum));
		assertTrue(call("/getguanzhustatus.php?userid=1&otherusrid=4").contains("\"status\":0"));
		// The second tap follows again and restores 1 fan, so the relationship ends as setup left
		// it.
		a.findViewById(button).performClick();
		TestSupport.waitFor(() -> "已关注".equals(text(a, R.id.tv_follow_state)));
		assertEquals("1", text(a, R.id.user_fansnum));
	}

	/**
	 * Called before a signed-in screen opens, so the first follow state shown is followed and user
	 * 4 has one fan.
	 */
	static final String FOLLOW = "/setfocus.php?userid=4&focususerid=1&iscancel=true";

	/**
	 * The follows and fans entries must start screen with userid 4 and type 0 for follows or 1 for
	 * fans. The default of -1 makes a missing type fail.
	 */
	static void opensList(Activity a, int id, Class<?> screen, int type) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("userid"));
		assertEquals(type, next.getIntExtra("type", -1));
	}

	@Test
	public void newerProfileFollowListsAndPlay() throws Exception {
		TestSupport.signIn("1");
		call(FOLLOW);
		com.jaldavan.wybz.ui.mine.UserInfoActivity a = open(com.jaldavan.wybz.ui.mine.UserInfoActivity.class, "4");
		followAndUnfollow(a, R.id.ll_bottom);
		assertEquals("陈默", text(a, R.id.user_tv_name));
		opensList(a, R.id.ll_myfollow, com.jaldavan.wybz.ui.mine.MyFollowActivity.class, 0);
		opensList(a, R.id.ll_myfans, com.jaldavan.wybz.ui.mine.MyFollowActivity.class, 1);
		ListView works = tab(a, 0);
		// User 4 has 4 works on the server, and the list is waited for before counting.
		TestSupport.waitFor(() -> works.getCount() == 4);
		// Play-all starts the player at row 0 with the source tag mywork.
		a.findViewById(R.id.ll_play_all).performClick();
		assertPlays(a, 0, "mywork");
	}

	/** The player is asked for the row's work, with the whole list queued. */
	static void assertPlays(Activity a, int position, String from) {
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
		// All four works are queued, and the player gets the queued id at position together with
		// the position itself.
		assertEquals(4, MyApplication.ids.size());
		assertEquals(MyApplication.ids.get(position), play.getStringExtra("id"));
		assertEquals(position, play.getIntExtra("position", -1));
		assertEquals(from, play.getStringExtra("from"));
	}

	@Test
	public void flatProfileFollowAndLists() throws Exception {
		TestSupport.signIn("1");
		call(FOLLOW);
		UserInfoActivity a = open(UserInfoActivity.class, "4");
		followAndUnfollow(a, R.id.ll_follow);
		opensList(a, R.id.ll_myfollow, MyFollowActivity.class, 0);
		opensList(a, R.id.ll_myfans, MyFollowActivity.class, 1);
		GridView works = (GridView) a.findViewById(R.id.user_gv_content);
		TestSupport.waitFor(() -> works.getCount() == 4);
		// inside the scroll view, a grid that shows all its rows
		assertTrue(works instanceof com.jaldavan.wybz.view.NoScrollGridView);
		// An item view from the flat screen's grid adapter is clicked directly. Position 1 must
		// start the player tagged myworklist.
		works.getAdapter().getView(1, null, works).performClick();
		assertPlays(a, 1, "myworklist");
	}

	@Test
	public void signedOutFollowLeadsToSignIn() {
		// No signIn call precedes this loop. The flat screen's follow button is ll_follow and the
		// newer screen's is ll_bottom, and each must lead to LoginActivity.
		for (Activity a : new Activity[]{open(UserInfoActivity.class, "4"), open(com.jaldavan.wybz.ui.mine.UserInfoActivity.class, "4")}) {
			a.findViewById(a instanceof UserInfoActivity ? R.id.ll_follow : R.id.ll_bottom).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void failedRequestIsToldBothGenerations() {
		// No server listens on port 1 of localhost, so every request fails. BASE_URL is static.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		open(UserInfoActivity.class, "4");
		// The two screens report the failure with different toasts, so each toast is waited for
		// right after its own screen opens.
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		open(com.jaldavan.wybz.ui.mine.UserInfoActivity.class, "4");
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
