/*
 * Tests the comment-message list InforCommentActivity and replying through it and through
 * InforContentActivity, with user 1 signed in by setUp. Its static helpers are shared with other
 * list tests. scrollToEnd asks for the next page the way the list's scroll listener does.
 * pullToRefresh and refresh call the SwipeRefreshLayout listener directly. failNextPage makes one
 * page request fail by swapping MyHttpClient.BASE_URL and puts the URL back before returning the
 * reload footer. tap opens a row and checks the player intent.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.message.InforCommentActivity;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 评论 messages: the paged list, refresh, a tap opening the work, replies (also through InforContentActivity). */
@RunWith(RobolectricTestRunner.class)
public class InforCommentActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	/** Scrolls to the last row (the footer shows under it) as a user does, which asks for the next page. */
	static void scrollToEnd(ListView list) {
		// getCount includes the footer, so count minus 2 is the last data row; selecting it brings
		// the footer into view.
		list.setSelection(list.getCount() - 2);
		// Layout runs after the selection, so this polls until the footer is the last visible
		// position before reporting the scroll as idle.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Calling the listener with SCROLL_STATE_IDLE is what starts the page load; there is no
		// real fling here.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void pullToRefresh(android.app.Activity a) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeLayout);
		// setRefreshing(true) from code does not notify the listener, so the private mListener
		// field is read and called as a pull would.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
	}

	/** Pulls to refresh and waits until the answer is shown. */
	static void refresh(android.app.Activity a) {
		pullToRefresh(a);
		// The activity clears the refreshing state when its answer arrives, and that is what this
		// waits on.
		TestSupport.waitFor(() -> !((SwipeRefreshLayout) a.findViewById(R.id.swipeLayout)).isRefreshing());
	}

	/** The next page fails (the server is down); answers the footer's reload, once the server is back. */
	static View failNextPage(android.app.Activity a, ListView list) {
		String base = MyHttpClient.BASE_URL;
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		scrollToEnd(list);
		// The reload footer is read from a private field, so callers must pass an activity that
		// has one named ll_loadagain.
		View reload = ReflectionHelpers.getField(a, "ll_loadagain");
		TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
		// The URL is put back only after the failure shows, so the reload the caller taps reaches
		// the server.
		MyHttpClient.BASE_URL = base;
		return reload;
	}

	/** Taps a row and answers the work the player is asked for. */
	static String tap(android.app.Activity a, ListView list, int row) {
		// A null view is passed, so the item click handler must work without the row view.
		list.performItemClick(null, row, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), next.getComponent().getClassName());
		// The player is started at position 0 of MyApplication.ids, with that work's id at index
		// 0.
		assertEquals(0, next.getIntExtra("position", -1));
		assertEquals(next.getStringExtra("id"), MyApplication.ids.get(0));
		return next.getStringExtra("id");
	}

	@Test
	public void commentsPageOnRefreshAndOpenTheWork() throws Exception {
		InforCommentActivity a = Robolectric.buildActivity(InforCommentActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// User 1 starts with 3 comments, and the first row opens work 107.
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("107", tap(a, list, 0));
		// Twenty-one new comments on item 101 go past one page: after the refresh there are 20
		// rows plus the footer, 21 in all.
		for (int i = 0; i < 21; i++) call("/addcomment.php?itemid=101&userid=2&comment=c" + i);
		pullToRefresh(a);
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);
		// A second refresh must replace the rows, not add to them, so the count stays at 21.
		refresh(a);
		assertEquals(20 + 1, list.getCount());
		failNextPage(a, list).performClick();
		// The 3 comments and the 21 new ones make 24; the reloaded second page shows them all, and
		// the footer is gone.
		TestSupport.waitFor(() -> list.getCount() == 24);
	}

	@Test
	public void replyToAComment() throws Exception {
		InforCommentActivity a = Robolectric.buildActivity(InforCommentActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_reply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with an empty field leaves the dialog open.
		dialog.findViewById(R.id.comment_tv_send).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.comment_et_content)).setText("thanks");
		dialog.findViewById(R.id.comment_tv_send).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		String detail = call("/getplaydetail.php?id=107&userid=1");
		// Splitting on the reply and counting the pieces minus one counts how often it occurs;
		// exactly once shows the reply was stored once.
		assertEquals(1, detail.split("\"comment\":\"thanks\"", -1).length - 1);
	}

	@Test
	public void replyThroughInforContentActivity() throws Exception {
		InforContentActivity a = Robolectric.buildActivity(InforContentActivity.class,
				new Intent().putExtra("c_id", "1004")).setup().get();
		a.findViewById(R.id.tv_right).performClick();
		// With the field empty the tap only shows a toast and nothing is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.seting_feed_title)).setText("ok");
		a.findViewById(R.id.tv_right).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyListAndFailedRequest() {
		// User 6 has no comments, so the no-data view must show.
		TestSupport.signIn("6");
		InforCommentActivity a = Robolectric.buildActivity(InforCommentActivity.class).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);

		TestSupport.signIn("1");
		String base = MyHttpClient.BASE_URL;
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Robolectric.buildActivity(InforCommentActivity.class).setup();
		TestSupport.waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The network is cleared after the server-error case, so the next activity shows the
		// no-network view; putting BASE_URL back before the retry tap lets it load the 3 comments.
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setActiveNetworkInfo(null);
		InforCommentActivity offline = Robolectric.buildActivity(InforCommentActivity.class).setup().get();
		TestSupport.waitFor(() -> offline.findViewById(R.id.ll_nonet).getVisibility() == View.VISIBLE);
		MyHttpClient.BASE_URL = base;
		offline.findViewById(R.id.iv_nonet).performClick();
		ListView list = (ListView) offline.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getCount() == 3);
	}
}
