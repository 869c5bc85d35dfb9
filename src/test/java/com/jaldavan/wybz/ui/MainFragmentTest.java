/*
 * Drives the home feed fragment inside a fully set up IndexActivity, talking to the local test
 * server that is started before each test. Loading is asynchronous, so the tests wait on adapter
 * counts. One test walks the normal path in order: first load, the hot-set change button, pull to
 * refresh, paging by scrolling to the grid's end, and the search entry. Another starts with a base
 * URL that cannot be reached, to check the failure state and a retry. The last checks that the ad
 * pager stops advancing after the host activity is destroyed.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.GridView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;

/** The tab-bar home's feed: ads, the hot set and 换一批, the newest works page by page, pull to refresh, search. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	IndexActivity activity;
	MainFragment feed;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * setup() runs create through resume, so the fragment is attached and its first requests have
	 * started before the test reads mainFragment.
	 */
	void start() {
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		feed = activity.mainFragment;
	}

	@Test
	public void feedLoadsChangesItsHotSetPagesAndRefreshes() {
		start();
		// Waiting for the list count to reach 20 also gives the ads and the hot set time to
		// arrive; the first page from the test server holds 20 works.
		TestSupport.waitFor(() -> feed.listAdapter.getCount() == 20);
		assertEquals(3, feed.adAdapter.getCount());
		assertEquals("爱的回声", feed.gridAdapter.getItem(0).getName());
		assertEquals("明天见", feed.listAdapter.getItem(0).getName());

		feed.getView().findViewById(R.id.hot_tv_change).performClick();
		TestSupport.waitFor(() -> "一路向北的爱".equals(feed.gridAdapter.getItem(0).getName()));
		assertEquals(6, feed.gridAdapter.getCount());

		// Sets the spinner as a swipe would before calling onRefresh, so the wait below can check
		// that the fragment clears it. The count coming back as 20, not 40, shows that a refresh
		// replaces the list rather than appending to it.
		feed.refreshLayout.setRefreshing(true);
		feed.onRefresh();
		TestSupport.waitFor(() -> feed.listAdapter.getCount() == 20 && !feed.refreshLayout.isRefreshing());
		assertEquals("20", feed.page.getId());

		GridView grid = (GridView) feed.getView().findViewById(R.id.main_gv_content);
		// Selecting the last cell triggers the load-more path; the second page adds 6 works,
		// giving 20 + 6 = 26.
		grid.setSelection(grid.getCount() - 1);
		TestSupport.waitFor(() -> feed.listAdapter.getCount() == 26 && !feed.loadingMore);
		assertEquals("-1", feed.page.getId());

		feed.getView().findViewById(R.id.main_tv_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedRequestIsToldAndCanBeRetried() throws Exception {
		// BASE_URL is static, so this change reaches every request; the test expects requests sent
		// there to fail.
		MyHttpClient.BASE_URL = "http://127.0.0.1:9";
		start();
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feed.loading);
		assertEquals(0, feed.listAdapter.getCount());
		assertNull(feed.page);

		// Calling startServer again is what lets the retry through onRefresh reach the server.
		TestSupport.startServer();
		feed.onRefresh();
		TestSupport.waitFor(() -> feed.listAdapter.getCount() == 20);
	}

	@Test
	public void theAdsStopTurningOnceTheScreenIsClosed() throws Exception {
		ActivityController<IndexActivity> host = Robolectric.buildActivity(IndexActivity.class).setup();
		feed = host.get().mainFragment;
		TestSupport.waitFor(() -> feed.adAdapter.getCount() == 3);
		// Thread.sleep is real time, so any ad-rotation timer still scheduled gets the chance to
		// fire. Idling the main looper then runs whatever it posted, and the pager must still sit
		// on item 0.
		host.pause().stop().destroy();
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, feed.adPager.getCurrentItem());
	}
}
