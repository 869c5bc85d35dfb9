/*
 * Robolectric tests of HomeFragment_3, the events page, against the stub server. A loaded fragment
 * shows three new and three past events, each list's first row carrying its heading, and a tap on
 * a past event starts BrowserActivity with the event URL, which its WebView then loads. A second
 * test points the client at a down path and checks the loading view shows and then goes, then
 * reseeds the data with an empty new-event list.
 */
package com.jaldavan.wybz.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.BrowserActivity;

/** 活动: new and past events under their own headings; a tap opens the event page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment_3Test {
	String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
	}

	static String heading(AdapterView<?> list) {
		// Reads tv_title of row 0, where each list's heading must appear.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void eventsShowUnderTheirHeadingsAndOpenInTheBrowser() {
		View root = Fragments.host(new HomeFragment_3()).getView();
		AdapterView<?> news = (AdapterView<?>) root.findViewById(R.id.listView), past = (AdapterView<?>) root.findViewById(R.id.listView2);
		TestSupport.waitFor(() -> news.getCount() == 3 && past.getCount() == 3);
		assertEquals("近期活动精选", heading(news));
		assertEquals("往期活动回顾", heading(past));

		// Position 1 of the past list must open the event with id 5, under the current base.
		past.performItemClick(null, 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "/event.php?id=5", intent.getStringExtra("url"));
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		// The browser screen is built from the same intent and must load that URL in its WebView.
		assertEquals(base + "/event.php?id=5", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aFailedRequestOrAnEmptyListLeavesTheListEmpty() throws Exception {
		MyHttpClient.BASE_URL = base + "/down";
		View root = Fragments.host(new HomeFragment_3()).getView();
		View loading = root.findViewById(R.id.ll_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(0, ((AdapterView<?>) root.findViewById(R.id.listView2)).getCount());

		MyHttpClient.BASE_URL = base;
		// Empties neweventlist and moves its old items under an unused key x, so the JSON stays
		// valid.
		Fragments.seed("\"neweventlist\":[{\"id\":\"1\"", "\"neweventlist\":[],\"x\":[{\"id\":\"1\"");
		View reseededRoot = Fragments.host(new HomeFragment_3()).getView();
		AdapterView<?> past = (AdapterView<?>) reseededRoot.findViewById(R.id.listView2);
		TestSupport.waitFor(() -> past.getCount() == 3);
		// The empty new list stays at 0 while the past list still fills.
		assertEquals(0, ((AdapterView<?>) reseededRoot.findViewById(R.id.listView)).getCount());
	}
}
