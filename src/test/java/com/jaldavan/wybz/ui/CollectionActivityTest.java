/*
 * Robolectric tests of the two collection screens for signed-in user 1, the
 * message.CollectionActivity list and the flat CollectionActivity, using paging and refresh
 * helpers from InforCommentActivityTest. call sends requests that add or remove favourites on the
 * server between steps, so the next refresh or page shows the change.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.failNextPage;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.pullToRefresh;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.refresh;
import static com.jaldavan.wybz.ui.InforCommentActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 收藏 messages, both generations: who favourited my works; paging, refresh, a tap opening the work. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	@Test
	public void favouritesPageOnRefreshAndOpenTheWork() throws Exception {
		com.jaldavan.wybz.ui.message.CollectionActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.CollectionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("夏夜", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.fov_you_name)).getText().toString());
		// Row 0 must open work 107.
		assertEquals("107", tap(a, list, 0));
		// Users 2 to 6 each favourite items 101, 107, 113, 119 and 125: 25 pairs, three of them
		// favourites already, so the total becomes 25.
		for (int u = 2; u <= 6; u++)
			for (int w = 101; w <= 125; w += 6) call("/addfav.php?userid=" + u + "&itemid=" + w);
		pullToRefresh(a);
		// Page one after the refresh: 20 favourites and one extra row counted by getCount.
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);
		// failNextPage makes the next page fail and returns the view that reloads it; the loading
		// view must be gone after the failure.
		View reload = failNextPage(a, list);
		assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());
		reload.performClick();
		// The reload brings the last five favourites, 25 in all.
		TestSupport.waitFor(() -> list.getCount() == 25);
	}

	/** Every favourite is taken back elsewhere: a refresh empties the list. */
	@Test
	public void refreshWithNoneLeftEmptiesTheList() throws Exception {
		com.jaldavan.wybz.ui.message.CollectionActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.CollectionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		// Takes back the three favourites the list showed.
		for (String fav : new String[]{"userid=2&itemid=101", "userid=3&itemid=101", "userid=5&itemid=107"}) call("/removefav.php?" + fav);
		refresh(a);
		// Read right after refresh with no wait.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void flatFavouritesOpenTheWork() {
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.co_list_col);
		// Waits only for the adapter to be set; 3 rows must be there without any further wait.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		assertEquals("101", tap(a, list, 2));
	}

	@Test
	public void emptyListAndFailedRequest() {
		// User 6 has no favourites, so the no-data view must show.
		TestSupport.signIn("6");
		com.jaldavan.wybz.ui.message.CollectionActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.CollectionActivity.class).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		// Port 1 on loopback, which refuses the connection, so the flat screen's request must end
		// in the 加载失败 toast.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(CollectionActivity.class).setup();
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
