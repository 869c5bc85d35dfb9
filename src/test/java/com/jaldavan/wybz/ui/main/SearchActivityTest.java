/*
 * Tests the SearchActivity in ui.main against the local test server, reusing search, scrollToEnd,
 * results and the keyword check from the ui package's SearchActivityTest. The tests search each of
 * the three result tabs, page past a first page of 20, and open the screen matching each result.
 * Keyword chips are checked once from preferences while the server is down and once from the
 * server. The tests also cover a blank keyword, a keyword with no hits, a network failure and the
 * back button. A static ButterKnife debounce flag is reopened before the shared keyword check.
 */
package com.jaldavan.wybz.ui.main;

import static com.jaldavan.wybz.ui.SearchActivityTest.results;
import static com.jaldavan.wybz.ui.SearchActivityTest.scrollToEnd;
import static com.jaldavan.wybz.ui.SearchActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.LyricsdisplayActivity;
import com.jaldavan.wybz.ui.mine.UserInfoActivity;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;
import com.jaldavan.wybz.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

/** The newer search screen (nothing starts it): its jobs when started. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void searchesEachTypePagesAndOpensResults() {
		// keyWord is a static field on the ui package's SearchActivity and outlives any one
		// screen, so it is reset first.
		com.jaldavan.wybz.ui.SearchActivity.keyWord = "";
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Searches 爱 on the first tab with 20 as the first-page size. Its results open the player.
		AbsListView grid = search(a, R.id.tv_type1, "爱", 20);
		// performItemClick(view, position, id) gets the first visible child as position 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("searchlist", play.getStringExtra("from"));
		scrollToEnd(grid);
		// After the next page, 爱 finds 24 results on this tab.
		results(a, 24);

		grid = search(a, R.id.tv_type2, "爱", 20);
		scrollToEnd(grid);
		results(a, 21);
		View row = grid.getAdapter().getView(0, null, grid);
		// The first child of expand_text_view holds the lyric text, and at least one
		// ForegroundColorSpan must colour part of it.
		Spanned lyrics = (Spanned) ((TextView) ((ViewGroup) row.findViewById(R.id.expand_text_view)).getChildAt(0)).getText();
		assertTrue(lyrics.getSpans(0, lyrics.length(), ForegroundColorSpan.class).length > 0);
		// Tapping the row's top part opens the lyrics screen.
		row.findViewById(R.id.ll_top).performClick();
		assertEquals(LyricsdisplayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Results on the third tab open the newer UserInfoActivity, and the first result is user
		// 1.
		grid = search(a, R.id.tv_type3, "小", 20);
		scrollToEnd(grid);
		results(a, 21);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1", user.getStringExtra("authorid"));
	}

	@Test
	public void aNewKeywordReplacesThePagedResults() {
		// the tap of an earlier test (ll_back) leaves ButterKnife's one-tap-a-frame guard shut
		ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
		// Runs the ui package's check on a screen of this class.
		com.jaldavan.wybz.ui.SearchActivityTest.newKeywordsReplaceTheResults(Robolectric.buildActivity(SearchActivity.class).setup().get());
	}

	@Test
	public void savedThenFetchedKeywordsFillTheKeyword() {
		// With the server unreachable, the only chip can come from the keyword saved under keys in
		// preferences.
		PreferencesUtils.putString("keys", "旧词", RuntimeEnvironment.getApplication());
		String base = MyHttpClient.BASE_URL;
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("旧词", ((TextView) ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(0)).getText().toString());
		// With BASE_URL restored, the second screen fetches keywords. Eight chips appear and eight
		// keywords are saved.
		MyHttpClient.BASE_URL = base;
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup chips = a.findViewById(R.id.flowlayout);
		TestSupport.waitFor(() -> chips.getChildCount() == 8);
		assertEquals(8, PreferencesUtils.getWordkeys(a).size());
		// The second chip fills the input with 夏天 and searches, which finds one result.
		chips.getChildAt(1).performClick();
		assertEquals("夏天", ((EditText) a.findViewById(R.id.search_et_input)).getText().toString());
		results(a, 1);
	}

	@Test
	public void refusesEmptyKeywordShowsNoResultAndNetError() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText input = a.findViewById(R.id.search_et_input);
		// Input of a single space is refused as empty.
		input.setText(" ");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("没有这个词");
		// onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		assertEquals("没有搜索结果", ((TextView) a.findViewById(R.id.tv_nodata)).getText().toString());
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		// The same keyword is searched again, now with the server unreachable.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.ll_back).performClick();
		// ll_back finishes the screen.
		assertTrue(a.isFinishing());
	}
}
