/*
 * Robolectric tests of HomeFragment_2, whose two child fragments each show a
 * GridViewWithHeaderAndFooter, index 0 the new grid and index 1 the hot grid. grids hosts the
 * fragment, marks it visible and returns both grids; bottom selects a grid's last row and fires
 * its scroll listener as an idle stop to ask for the next page; tap sends real touch events, so
 * the grid itself decides whether a row answers. The tests check 20-item pages, the footer removed
 * after a 6-item last page, a scroll during loading that starts no extra load, a failed page that
 * can be asked for again, and a recreated screen.
 */
package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.RecommendBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.PreferencesUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import stubserver.StubServer;

/** 最新/热门: two grids of 20 a page; the next page at the bottom; the footer goes when a short page ends the list. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment_2Test {
	String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
	}

	static GridViewWithHeaderAndFooter[] grids() {
		HomeFragment_2 home = Fragments.host(new HomeFragment_2());
		// setUserVisibleHint(true) stands where the pager would mark the page visible; idle then
		// runs what that posted.
		home.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		GridViewWithHeaderAndFooter[] grids = new GridViewWithHeaderAndFooter[2];
		// The child fragments are in page order, and each child's root view is the grid itself.
		for (int i = 0; i < 2; i++) grids[i] = (GridViewWithHeaderAndFooter) home.getChildFragmentManager().getFragments().get(i).getView();
		return grids;
	}

	static int count(GridViewWithHeaderAndFooter grid) {
		// Counts through the original adapter, leaving out the footer row the wrapping adapter
		// adds.
		return grid.getOriginalAdapter().getCount();
	}

	@Test
	public void newAndHotPageUntilAShortPageEndsTheList() {
		GridViewWithHeaderAndFooter[] grids = grids();
		TestSupport.waitFor(() -> count(grids[0]) == 20 && count(grids[1]) == 20);
		assertEquals("126", ((RecommendBean) grids[0].getOriginalAdapter().getItem(0)).getItemid());
		assertEquals("117", ((RecommendBean) grids[1].getOriginalAdapter().getItem(0)).getItemid());
		// Before the last page is reached, the hot grid carries one footer.
		assertEquals(1, grids[1].getFooterViewCount());

		GridViewWithHeaderAndFooter hot = grids[1];
		hot.setSelection(hot.getCount() - 1);
		// The listener is read from the AbsListView field by reflection and called with
		// SCROLL_STATE_IDLE while the last row is selected, in place of a scroll that stops at the
		// bottom.
		AbsListView.OnScrollListener bottom = ReflectionHelpers.getField(hot, "mOnScrollListener");
		bottom.onScrollStateChanged(hot, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 26 is 20 from page one plus 6 from page two; after this short page the footer must be
		// gone.
		TestSupport.waitFor(() -> count(hot) == 26);
		assertEquals(0, hot.getFooterViewCount());

		// Position 21 falls in the second page; the id extra must match that row's item.
		hot.performItemClick(null, 21, 21);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((RecommendBean) hot.getOriginalAdapter().getItem(21)).getItemid(), intent.getStringExtra("id"));
		assertEquals("hot", intent.getStringExtra("from"));
	}

	static void bottom(GridViewWithHeaderAndFooter grid) {
		grid.setSelection(grid.getCount() - 1);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener")).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A real tap: the grid itself decides whether the row answers. */
	static Intent tap(GridViewWithHeaderAndFooter grid, int position) {
		// getChildAt takes an index among the rows on screen, so the first visible position is
		// subtracted.
		View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A DOWN at time 0 and an UP at 10 ms at the row's centre make a tap; the 500 ms of looper
		// time lets the posted click run.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aScrollWhilePageOneLoadsAndAFailedPageEachLoadOnce() throws Exception {
		// Stores a one-item hot list under the allsongitemshot key before the fragment starts.
		PreferencesUtils.putString("allsongitemshot", "[{\"itemid\":\"1\"}]", RuntimeEnvironment.getApplication());
		GridViewWithHeaderAndFooter hot;
		synchronized (StubServer.class) { // page one stays unanswered meanwhile
			hot = grids()[1];
			bottom(hot);
		}
		// Once page one is in, the count must be exactly 20: the bottom reached while it loaded
		// must not have added a second page.
		TestSupport.waitFor(() -> count(hot) == 20);
		// The next page is asked for against the /down path and fails; BASE_URL is restored right
		// after.
		MyHttpClient.BASE_URL = base + "/down";
		bottom(hot);
		MyHttpClient.BASE_URL = base;
		// Calls bottom on each poll until the retried page lands, and 26 rather than 32 shows it
		// was added once.
		TestSupport.waitFor(() -> {
			bottom(hot);
			return count(hot) == 26;
		});
	}

	@Test
	public void aRecreatedScreenKeepsItsListsAndOnlySongsAnswerATap() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment_2()).commitNow();
		// Keeps the first instance so the test can wait for its hot grid to hold page one before
		// recreating.
		HomeFragment_2 first = (HomeFragment_2) host.get().getSupportFragmentManager().getFragments().get(0);
		first.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The first answer is cached before the recreation, so the rebuilt list starts from it.
		TestSupport.waitFor(() -> count((GridViewWithHeaderAndFooter) first.getChildFragmentManager().getFragments().get(1).getView()) == 20);
		// recreate destroys this activity and builds a new one whose fragment manager restores the
		// fragment, so it is fetched again below.
		host.recreate();
		HomeFragment_2 home = (HomeFragment_2) host.get().getSupportFragmentManager().getFragments().get(0);
		home.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		GridViewWithHeaderAndFooter hot = (GridViewWithHeaderAndFooter) home.getChildFragmentManager().getFragments().get(1).getView();
		TestSupport.waitFor(() -> count(hot) == 20);
		assertEquals("117", ((RecommendBean) hot.getOriginalAdapter().getItem(0)).getItemid());
		hot.setSelection(hot.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 20 is the row after the 20 songs, so its tap starts nothing; position 19, the
		// last song, opens with from set to hot.
		assertNull(tap(hot, 20));
		assertEquals("hot", tap(hot, 19).getStringExtra("from"));
	}
}
