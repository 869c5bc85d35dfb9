/*
 * Checks both system-message screens, ui.message.SystemActivity and ui.SystemActivity, against the
 * same three messages from the test server. linkOpensTheBrowser expects the second message to show
 * its text and a 查看 button that opens its link in BrowserActivity. The first message has that
 * button hidden. Each screen reports a failed request with its own toast.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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

/** 系统消息, both generations: the messages, refreshed; one with a link opens it in BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	private static void linkOpensTheBrowser(Activity a, ListView list) {
		assertEquals(3, list.getCount());
		// Rows are made straight from the adapter, so this works whether or not the list has laid
		// them out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("夏日原创大赛开始报名啦", ((TextView) row.findViewById(R.id.sys_you_context)).getText().toString());
		// Message 0 has no link, so its button is gone.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.sys_you_look).getVisibility());
		row.findViewById(R.id.sys_you_look).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		// The link is resolved against the base URL the client is using.
		assertEquals(MyHttpClient.BASE_URL + "/event.php?id=1", next.getStringExtra("url"));
	}

	@Test
	public void systemMessagesOpenTheirLink() {
		com.jaldavan.wybz.ui.message.SystemActivity a = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.SystemActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		linkOpensTheBrowser(a, list);
		// Reuses the pull-to-refresh helper from InforCommentActivityTest to start the refresh.
		InforCommentActivityTest.pullToRefresh(a);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeLayout);
		TestSupport.waitFor(() -> !swipe.isRefreshing());
		// Still 3 after refreshing, so the refresh replaced the list instead of appending to it.
		assertEquals(3, list.getCount());

		SystemActivity flat = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ListView flatList = (ListView) flat.findViewById(R.id.co_list_sys);
		// The older screen sets its adapter only after the data arrives, so a non-null adapter
		// means loading is done.
		TestSupport.waitFor(() -> flatList.getAdapter() != null);
		linkOpensTheBrowser(flat, flatList);
	}

	@Test
	public void failedRequest() {
		// Every request fails at this address, for both screens below.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(SystemActivity.class).setup();
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(com.jaldavan.wybz.ui.message.SystemActivity.class).setup();
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
