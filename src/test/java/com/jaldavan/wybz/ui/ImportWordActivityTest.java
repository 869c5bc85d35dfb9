/*
 * Tests two lists against the test server: the saved lyric sheets of ImportWordActivity and the
 * rhymes of RhymeActivity. sheets reads the activity's private lyricBeans list and polls it until
 * it holds the expected count. Paging is driven by InforCommentActivityTest.scrollToEnd. A failing
 * server is made by pointing MyHttpClient.BASE_URL where requests fail, and a lost network by
 * clearing the shadow ConnectivityManager's active network. Where a test then expects success it
 * puts BASE_URL back first.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.adapter.RhymeAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.RhymeBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.makeword.ImportWordActivity;
import com.jaldavan.wybz.ui.makeword.RhymeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 我的歌词 (my saved sheets, paged) and 韵脚 (rhymes), the lists the lyric editors open. */
@RunWith(RobolectricTestRunner.class)
public class ImportWordActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The sheets the list shows once its first page has come. */
	static List<LyricBean> sheets(ImportWordActivity a, int n) {
		// The field is read once and that same list object is polled, so the count only rises here
		// if the activity adds to this list rather than swapping in a new one.
		List<LyricBean> list = ReflectionHelpers.getField(a, "lyricBeans");
		TestSupport.waitFor(() -> list.size() == n);
		return list;
	}

	@Test
	public void pagesMySheetsAndOpensOne() throws Exception {
		TestSupport.signIn("1");
		// The 18 saves plus the sheets user 1 already has come to 21, more than one page: the
		// first page fills to 20 and the next page brings it to 21.
		for (int i = 0; i < 18; i++) TestSupport.call("/savelyrics.php?userid=1&title=t" + i + "&context=x");
		ImportWordActivity a = Robolectric.buildActivity(ImportWordActivity.class).setup().get();
		List<LyricBean> list = sheets(a, 20);
		ListView lv = a.findViewById(R.id.listview);
		// While more pages may follow, the list has one footer; it is gone once the short last
		// page arrives.
		assertEquals(1, lv.getFooterViewsCount());
		lv.setSelection(lv.getCount() - 2); // the footer row cannot be selected
		InforCommentActivityTest.scrollToEnd(lv);
		sheets(a, 21);
		assertEquals(0, lv.getFooterViewsCount());

		// A click on position 0 must open the lyric display with that sheet's id and title as
		// extras.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LyricsdisplayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(list.get(0).getId(), next.getStringExtra("id"));
		assertEquals(list.get(0).getTitle(), next.getStringExtra("title"));
	}

	@Test
	public void noSheetsOrNoServer() throws Exception {
		// Deleting item 204 for user 2 leaves that user with nothing to list, so the no-data view
		// must show.
		TestSupport.call("/dellyrics.php?userid=2&itemid=204");
		TestSupport.signIn("2");
		ImportWordActivity a = Robolectric.buildActivity(ImportWordActivity.class).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);

		// From here requests fail, and a second activity must report the server error by toast.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(ImportWordActivity.class).setup();
		TestSupport.waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		TestSupport.signIn("1");
		for (int i = 0; i < 18; i++) TestSupport.call("/savelyrics.php?userid=1&title=t" + i + "&context=x");
		String base = MyHttpClient.BASE_URL;
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the first load shows the no-network view instead of the
		// server-error toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ImportWordActivity a = Robolectric.buildActivity(ImportWordActivity.class).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nonet).getVisibility() == View.VISIBLE);
		// BASE_URL is put back before the retry icon is tapped, so the reload succeeds and hides
		// the no-network view.
		MyHttpClient.BASE_URL = base;
		a.findViewById(R.id.iv_nonet).performClick();
		sheets(a, 20);
		assertEquals(View.GONE, a.findViewById(R.id.ll_nonet).getVisibility());

		ListView lv = a.findViewById(R.id.listview);
		// A failing next-page request with the network still cleared shows the no-network toast;
		// once BASE_URL is back, scrolling to the end again must fetch that same page, so a failed
		// page is asked for again rather than skipped.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		InforCommentActivityTest.scrollToEnd(lv);
		TestSupport.waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		MyHttpClient.BASE_URL = base;
		InforCommentActivityTest.scrollToEnd(lv);
		sheets(a, 21);
	}

	@Test
	public void rhymesListTheirWords() {
		RhymeActivity a = Robolectric.buildActivity(RhymeActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		// The server answers eight rhyme groups, and row 1's name shows the adapter binds tv_name.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 8);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("ai", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());

		// The same failing request must show the server-error toast here as well.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(RhymeActivity.class).setup();
		TestSupport.waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rhymeTextLosesOnlyItsTrailingNewlines() {
		// Two rhymes: one is text followed by a newline, the other only a newline; both lose the
		// newline, so the second shows as empty.
		List<RhymeBean> beans = new Gson().fromJson("[{\"text\":\"花 家\\n\"},{\"text\":\"\\n\"}]",
				new TypeToken<List<RhymeBean>>() {}.getType());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RhymeAdapter adapter = new RhymeAdapter(a, beans);
		for (int i = 0; i < 2; i++) {
			// The first child of the expandable text view holds the text that is shown.
			ViewGroup text = adapter.getView(i, null, new ListView(a)).findViewById(R.id.expand_text_view);
			assertEquals(i == 0 ? "花 家" : "", ((TextView) text.getChildAt(0)).getText().toString());
		}
	}
}
