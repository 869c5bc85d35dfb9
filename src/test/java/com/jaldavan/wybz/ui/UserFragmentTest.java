/*
 * Tests the user tab of IndexActivity against the local test server, signed in as user 1, with one
 * work stored only in the local database before each test. The test opens the tab, expects the
 * user's name and one local plus five server works, and checks that a recycled row comes back with
 * its delete bar closed. It then deletes the local row and a server row. serverWorks reads the
 * server's own count to confirm that the second deletion reached it.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.manager.DBManager;

/** The user tab: the user with their works, local ones first; deleting a work removes it for good. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		// This work exists only locally, so it is the one row beside the server's works and sits
		// at position 0.
		CzMusicBean work = new CzMusicBean();
		work.setId("1503000000000");
		work.setTitle("我的歌");
		new DBManager(RuntimeEnvironment.getApplication()).insertCzMusicBean(work);
	}

	/**
	 * Deleting takes two taps on the same freshly inflated row: the edit icon opens the row's
	 * delete bar, then its delete text removes the work.
	 */
	void delete(ListAdapter adapter, ListView list, int position) {
		View row = adapter.getView(position, null, list);
		row.findViewById(R.id.item_iv_edit).performClick();
		row.findViewById(R.id.item_tv_del).performClick();
	}

	@Test
	public void theUsersWorksAndTheirDeletion() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		activity.findViewById(R.id.index_iv_user).performClick();
		TestSupport.waitFor(() -> activity.userFragment.isVisible());
		View tab = activity.userFragment.getView();
		assertEquals("小音", ((TextView) tab.findViewById(R.id.user_tv_name)).getText().toString());
		ListView list = (ListView) tab.findViewById(R.id.user_lv_music);
		ListAdapter adapter = list.getAdapter();
		// 1 + 5 is the local work plus the five works user 1 has on the server.
		TestSupport.waitFor(() -> adapter.getCount() == 1 + 5);
		// a row whose delete bar is open, recycled for another work, shows it closed
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.item_iv_edit).performClick();
		// Row 0's view, with its delete bar open, is passed back as convertView for position 1,
		// and its bottom layout must come back GONE.
		assertEquals(View.GONE, adapter.getView(1, row, list).findViewById(R.id.item_layout_bottom).getVisibility());

		delete(adapter, list, 0);
		// Position 0 holds the local work, so the first deletion must leave the local table empty.
		assertTrue(new DBManager(activity).selectCzMusicBean().isEmpty());
		delete(adapter, list, 0);
		// Position 0 is now a server work. The adapter drops to 4 at once, while the server's
		// count of 4 is waited for.
		assertEquals(4, adapter.getCount());
		TestSupport.waitFor(() -> serverWorks() == 4);
	}

	/** How many works user 1 has on the server. */
	static int serverWorks() {
		// Reads data.info.workList from user 1's mine endpoint. Any failure in the call or the
		// JSON parsing is rethrown as an AssertionError.
		try {
			return new JSONObject(TestSupport.call(MyHttpClient.getMineUrl("1"))).getJSONObject("data").getJSONObject("info")
					.getJSONArray("workList").length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
