/*
 * Tests the two ZambiaActivity screens, the newer one in ui.message and the flat one in this
 * package, signed in as user 1 against the local test server. They reuse
 * InforCommentActivityTest's helpers for refreshing, scrolling and tapping a row. The server
 * starts with 3 likes on user 1's works. The tests add likes through the upvote endpoint to go
 * past one page of 20, or take likes back to empty the list. A last test covers a user with no
 * likes and an unreachable server.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.pullToRefresh;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.refresh;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.scrollToEnd;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 赞 messages, both generations: who liked my works; paging, refresh, a tap opening the work. */
@RunWith(RobolectricTestRunner.class)
public class ZambiaActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	/** Every other user likes each of my five works: 25 likes, more than a page of 20. */
	private static void everyoneLikesMyWorks() throws IOException {
		// Users 2 to 6 against works 101, 107, 113, 119 and 125 (step 6) give 25 pairs. upvote
		// toggles, so a reply with is_zan 0 means an existing like was just removed and the call
		// is repeated. Every pair ends liked.
		for (int u = 2; u <= 6; u++)
			for (int w = 101; w <= 125; w += 6)
				if (call("/upvote.php?userid=" + u + "&id=" + w).contains("\"is_zan\":0")) call("/upvote.php?userid=" + u + "&id=" + w);
	}

	@Test
	public void likesPageOnRefreshAndOpenTheWork() throws Exception {
		com.jaldavan.wybz.ui.message.ZambiaActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.ZambiaActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The three likes the server starts with.
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("木子", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
		// tap returns the id of the work opened from the row. Row 0 opens work 113.
		assertEquals("113", tap(a, list, 0));
		everyoneLikesMyWorks();
		pullToRefresh(a);
		// With the first page loaded, the count is one more than its 20 likes.
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);
		refresh(a);
		// A plain refresh must reload page one rather than append to it, so the count stays 21.
		assertEquals(20 + 1, list.getCount());
		scrollToEnd(list);
		// Once all 25 likes are loaded, the count is exactly 25, without the extra entry seen
		// while pages remained.
		TestSupport.waitFor(() -> list.getCount() == 25);
	}

	/** Every like is taken back: a refresh empties the list. */
	@Test
	public void refreshWithNoneLeftEmptiesTheList() throws Exception {
		com.jaldavan.wybz.ui.message.ZambiaActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.ZambiaActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		// Calling upvote again for each starting like takes it back.
		for (String like : new String[]{"userid=2&id=101", "userid=4&id=101", "userid=3&id=113"}) call("/upvote.php?" + like);
		refresh(a);
		assertEquals(0, list.getCount());
	}

	@Test
	public void flatLikesOpenTheWork() {
		ZambiaActivity a = Robolectric.buildActivity(ZambiaActivity.class).setup().get();
		// The flat screen has its own list id, and the test waits for its adapter before counting.
		ListView list = (ListView) a.findViewById(R.id.co_list_zam);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		// Row 2 of the flat list opens work 101.
		assertEquals("101", tap(a, list, 2));
	}

	@Test
	public void emptyListAndFailedRequest() {
		// User 6 has no likes on their works, so the newer screen shows its no-data layout.
		TestSupport.signIn("6");
		com.jaldavan.wybz.ui.message.ZambiaActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.ZambiaActivity.class).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		// With the server unreachable, the flat screen reports 加载失败 as a toast.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(ZambiaActivity.class).setup();
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
