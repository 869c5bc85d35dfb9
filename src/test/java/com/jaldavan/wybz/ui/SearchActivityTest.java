/*
 * Drives SearchActivity against the test server started in setUp, using public static helpers that
 * other tests can reuse. search picks a result type in the popup, types the keyword, taps search
 * and hands off to results. results polls until the grid shows the expected count. scrollToEnd
 * imitates a user reaching the bottom, which loads the next page. afterPaging builds on these to
 * check that a new keyword resets paging. The counts, such as 20 then 24 for 爱's works or 20 then
 * 21 for lyrics, are the page sizes this server returns for each keyword and type. One test
 * redirects MyHttpClient.BASE_URL and must restore it from base.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 搜索 (from home): hot words, works/lyrics/users by type with paging, the results it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Base URL returned by the test server, kept so a test that points MyHttpClient.BASE_URL
	 * elsewhere can restore it.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
	}

	/** Picks the type in the popup (tv_type1..3), types the word and taps 搜索; waits for n results. */
	public static AbsListView search(Activity a, int typeId, String word, int n) {
		a.findViewById(R.id.tv_select_type).performClick();
		// The popup is only reachable through a private field, read by reflection; renaming that
		// field in SearchActivity breaks every caller of this helper.
		PopupWindow pop = ReflectionHelpers.getField(a, "searchPopWindow");
		pop.getContentView().findViewById(typeId).performClick();
		// Waiting until the popup closes makes sure the chosen type is applied before the keyword
		// is typed and searched.
		TestSupport.waitFor(() -> !pop.isShowing());
		((EditText) a.findViewById(R.id.search_et_input)).setText(word);
		a.findViewById(R.id.tv_search).performClick();
		return results(a, n);
	}

	public static AbsListView results(Activity a, int n) {
		AbsListView grid = a.findViewById(R.id.gridView);
		// Requiring visibility as well as the count stops an adapter left over from an earlier
		// state from passing while the grid is still hidden, for example when n is 0.
		TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == n);
		return grid;
	}

	/** Scrolls to the last result as a user does, which asks for the next page. */
	public static void scrollToEnd(AbsListView grid) {
		// Selecting the last index scrolls the grid to it, e.g. index 19 of a 20-item first page.
		grid.setSelection(grid.getCount() - 1);
		TestSupport.waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		// The scroll listener acts when scrolling settles, so the idle state is delivered by hand
		// once the last row is on screen; this is what asks for the next page.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchesEachTypePagesAndOpensItsResults() {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbsListView grid = search(a, R.id.tv_type1, "爱", 20);
		// Position 1 is tapped so the id check below compares against index 1 of
		// MyApplication.ids, not just the first entry.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(MyApplication.ids.get(1), play.getStringExtra("id"));
		assertEquals(1, play.getIntExtra("position", -1));
		assertEquals("searchlist", play.getStringExtra("from"));
		// At this point ids holds exactly the 20 ids of the first page.
		assertEquals(20, MyApplication.ids.size());
		scrollToEnd(grid);
		// Page two adds 4 works for 爱, so the grid grows from 20 to 24 instead of being replaced.
		results(a, 24);

		grid = search(a, R.id.tv_type2, "爱", 20);
		View row = grid.getAdapter().getView(0, null, grid);
		// The lyric text is the first child of the expandable view; exactly one
		// ForegroundColorSpan means the keyword is highlighted once in this row.
		Spanned lyrics = (Spanned) ((TextView) ((ViewGroup) row.findViewById(R.id.expand_text_view)).getChildAt(0)).getText();
		assertEquals(1, lyrics.getSpans(0, lyrics.length(), ForegroundColorSpan.class).length);
		row.findViewById(R.id.ll_top).performClick();
		Intent sheet = shadowOf(a).getNextStartedActivity();
		assertEquals(LyricsdisplayActivity.class.getName(), sheet.getComponent().getClassName());
		// Lyric ids for this search are three digits starting with 2, for example 201.
		assertTrue(sheet.getStringExtra("id").matches("2\\d\\d"));
		scrollToEnd(grid);
		// Lyrics for 爱 have one more hit on page two, so 20 becomes 21.
		results(a, 21);

		grid = search(a, R.id.tv_type3, "小", 20);
		assertEquals("用户", ((TextView) a.findViewById(R.id.tv_select_type)).getText().toString());
		// A user row opens the profile by authorid and author name, not by a work id as the other
		// two types do.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1", user.getStringExtra("authorid"));
		assertEquals("小音", user.getStringExtra("author"));
		scrollToEnd(grid);
		results(a, 21);
	}

	/** Pages 爱's works to page 2 (24), then runs next, which must show only its own first page. */
	public static AbsListView afterPaging(Activity a, Runnable next, int n) {
		((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(0).performClick();
		// The first chip is 爱, so its first page of 20 must arrive before scrolling can request
		// page two.
		scrollToEnd(results(a, 20));
		// Waiting for 24 ensures paging really happened, so next runs while the activity is past
		// its first page.
		results(a, 24);
		next.run();
		// Exactly n, e.g. 1 for 夏天, proves the previous 24 were dropped rather than kept and
		// appended to.
		return results(a, n);
	}

	/** A new keyword (chip, keyboard action, 清除 then 搜索) replaces the paged results of the last. */
	public static void newKeywordsReplaceTheResults(Activity a) {
		ViewGroup chips = a.findViewById(R.id.flowlayout);
		EditText input = a.findViewById(R.id.search_et_input);
		// Hot words arrive asynchronously; all eight chips must exist before one is tapped by
		// index.
		TestSupport.waitFor(() -> chips.getChildCount() == 8);
		afterPaging(a, () -> chips.getChildAt(1).performClick(), 1);
		afterPaging(a, () -> { input.setText("夏天"); input.onEditorAction(EditorInfo.IME_ACTION_SEARCH); }, 1);
		afterPaging(a, () -> {
			a.findViewById(R.id.search_iv_clean).performClick();
			// Waiting for the grid to hide confirms the clear has taken effect before the new
			// keyword is searched.
			TestSupport.waitFor(() -> a.findViewById(R.id.gridView).getVisibility() == View.GONE);
			input.setText("夏天");
			a.findViewById(R.id.tv_search).performClick();
		}, 1);
		input.setText("没有这个词");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no hits leaves a visible but empty grid, and the no-data view appears.
		results(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
		chips.getChildAt(0).performClick();
		results(a, 20);
		// A successful search after a miss must hide the no-data view again.
		assertEquals(View.GONE, a.findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void aNewKeywordReplacesThePagedResults() {
		newKeywordsReplaceTheResults(Robolectric.buildActivity(SearchActivity.class).setup().get());
	}

	@Test
	public void cachedHotWordsFillTheKeyword() {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup chips = a.findViewById(R.id.flowlayout);
		TestSupport.waitFor(() -> chips.getChildCount() == 8);
		// Requests fail from here on, so the second screen can only fill its chips from what the
		// first screen stored.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup cached = a.findViewById(R.id.flowlayout);
		assertEquals(8, cached.getChildCount());
		// Restored before the tap so the chip's search reaches the server.
		MyHttpClient.BASE_URL = base;
		cached.getChildAt(0).performClick();
		assertEquals("爱", ((EditText) a.findViewById(R.id.search_et_input)).getText().toString());
		results(a, 20);
	}

	@Test
	public void refusesAnEmptyKeywordAndShowsNoResult() {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.search_et_input)).setText("  ");
		// A keyword of only spaces counts as empty and is refused with a toast, without any
		// request.
		a.findViewById(R.id.tv_search).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.search_et_input)).setText("没有这个词");
		a.findViewById(R.id.tv_search).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
	}
}
