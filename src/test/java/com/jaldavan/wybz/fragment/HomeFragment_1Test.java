/*
 * Robolectric tests of HomeFragment_1 against the stub server started before each test. load hosts
 * the fragment and waits for its last grid to fill, tap clicks a row and returns the activity it
 * started, and assertPlays checks a play intent together with the queue left in MyApplication.ids.
 * The tests cover the section counts and each tap's screen, row recycling in WeekListAdapter, the
 * banner's timed paging and its dots, a banner that stays still once the host stopped, the cached
 * answer shown when the server is down, and an empty section hiding its heading.
 */
package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.adapter.WeekListAdapter;
import com.jaldavan.wybz.bean.WeekListBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.RecommendSongActivity;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

/** 推荐: banner, recommend grid, week list, 约说, song lists; the cache; each tap's screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment_1Test {
	/**
	 * Server root from startServer; tests point the client at base plus /down to make the server
	 * unreachable.
	 */
	String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
	}

	static AdapterView<?> list(View root, int id) {
		return (AdapterView<?>) root.findViewById(id);
	}

	/**
	 * Waits only until gridView2 holds 3 items; callers read the other sections right after,
	 * without waiting of their own.
	 */
	static View load() {
		View root = Fragments.host(new HomeFragment_1()).getView();
		TestSupport.waitFor(() -> list(root, R.id.gridView2).getCount() == 3);
		return root;
	}

	static Intent tap(AdapterView<?> list, int position) {
		// Builds the row view for the position and clicks it with id equal to position, so the
		// fragment's item listener runs as on a real tap; the shadow application then hands back
		// the activity that was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * ids is the play queue the tap must leave in MyApplication.ids, in order.
	 */
	static void assertPlays(Intent intent, String id, int position, String from, String... ids) {
		assertEquals(PlayAudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals(position, intent.getIntExtra("position", -1));
		assertEquals(from, intent.getStringExtra("from"));
		assertEquals(Arrays.asList(ids), MyApplication.ids);
	}

	@Test
	public void sectionsFillAndEachTapOpensItsScreen() {
		View root = load();
		assertEquals(6, list(root, R.id.gridView).getCount());
		assertEquals(4, list(root, R.id.listView).getCount());
		assertEquals(3, list(root, R.id.listView2).getCount());

		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		// Asks the banner adapter for page 301; with three banners the expected position 1 is 301
		// mod 3, the second id 105 of 101, 105, 110.
		View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(root.getContext()), 3 * 100 + 1);
		page.findViewById(R.id.image).performClick();
		assertPlays(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "105", 1, "bannerlist", "101", "105", "110");
		assertPlays(tap(list(root, R.id.listView), 2), "112", 2, "weeklist", "103", "107", "112", "118");
		assertPlays(tap(list(root, R.id.listView2), 0), "104", 0, "yueshuolist", "104", "108", "113");

		Intent intent = tap(list(root, R.id.gridView), 1);
		assertEquals(LyricsdisplayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("201", intent.getStringExtra("id"));

		intent = tap(list(root, R.id.gridView2), 0);
		assertEquals(RecommendSongActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("夏日歌单", intent.getStringExtra("title"));
		// The song list screen is built from the very intent the tap produced, so it reads the
		// same title extra.
		RecommendSongActivity songs = Robolectric.buildActivity(RecommendSongActivity.class, intent).setup().get();
		AdapterView<?> grid = list(songs.getWindow().getDecorView(), R.id.gridView);
		TestSupport.waitFor(() -> grid.getCount() == 4);
		assertPlays(tap(grid, 1), "105", 1, "recommendsong", "102", "105", "109", "113");
	}

	@Test
	public void aRecycledWeekRowShowsItsAccompanimentAgain() {
		// Row a has no hotname and row b has one; row a's view is passed back in for b, so the
		// INVISIBLE set for a must be turned back to VISIBLE.
		List<WeekListBean> beans = new Gson().fromJson("[{\"name\":\"a\"},{\"name\":\"b\",\"hotname\":\"晚风\"}]", new TypeToken<List<WeekListBean>>() {}.getType());
		WeekListAdapter adapter = new WeekListAdapter(RuntimeEnvironment.getApplication(), beans);
		View row = adapter.getView(0, null, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_hotname).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.tv_hotname).getVisibility());
	}

	@Test
	public void bannerDotsFollowThePagesThatAdvanceByThemselves() {
		View root = load();
		ViewGroup dots = (ViewGroup) root.findViewById(R.id.viewGroup);
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		assertEquals(3, dots.getChildCount());
		// getCreatedFromResId tells which drawable each dot's background came from; the first dot
		// starts focused.
		assertEquals(R.drawable.pages_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		int first = pager.getCurrentItem();
		// Moves the main looper's clock on by 300 ms so a posted paging step can run, then polls
		// for the page after the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestSupport.waitFor(() -> pager.getCurrentItem() == first + 1);
		assertEquals(R.drawable.pages_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pages_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// The next step is timed in real time: 4500 ms allows one 3-second tick plus slack.
		long t = System.currentTimeMillis();
		TestSupport.waitFor(() -> pager.getCurrentItem() == first + 2);
		assertTrue("a page each 3 s tick", System.currentTimeMillis() - t < 4500);
	}

	@Test
	public void theBannerStaysStillWhenTheAnswerComesAfterTheScreenStopped() throws Exception {
		// The host is built by hand instead of through Fragments.host, to keep its controller for
		// pausing and stopping.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		HomeFragment_1 home = new HomeFragment_1();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		View root = home.getView();
		// The host is stopped as soon as the view exists, before the test waits for the data.
		host.pause().stop();
		TestSupport.waitFor(() -> list(root, R.id.gridView2).getCount() == 3);
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		int first = pager.getCurrentItem();
		// Gives the pager 300 ms of looper time and 1.5 s of real time, then runs all that is
		// queued; the page must not have moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, pager.getCurrentItem());
	}

	@Test
	public void lastAnswerShowsFirstWhenTheServerCannotBeReached() {
		// A first full load fills the cache; the second fragment, started with the server down, is
		// read without waiting, so its counts can only come from that cache.
		load();
		MyHttpClient.BASE_URL = base + "/down";
		View root = Fragments.host(new HomeFragment_1()).getView();
		assertEquals(6, list(root, R.id.gridView).getCount());
		assertEquals(3, list(root, R.id.gridView2).getCount());
	}

	@Test
	public void anEmptySectionHidesItsTitle() throws Exception {
		// Empties the yueshuo array in the seed; seed fails the test if the text no longer has
		// exactly this form.
		Fragments.seed("\"yueshuo\":[\"104\",\"108\",\"113\"]", "\"yueshuo\":[]");
		View root = load();
		// Only the emptied section's title goes; the week list's title stays visible.
		assertEquals(View.GONE, root.findViewById(R.id.tv_yueshuo).getVisibility());
		assertEquals(0, list(root, R.id.listView2).getCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_weeklist).getVisibility());
	}
}
