/*
 * Opens RecommendSongActivity with a title and a sheet id, and checks that failures and empty
 * results show a message in tv_nodata while the grid stays empty.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.fragment.Fragments;

/** 歌单: its title; an empty list, a refused id or a failed request shows its message in place of the list. */
@RunWith(RobolectricTestRunner.class)
public class RecommendSongActivityTest {
	String base;

	@Before
	public void setUp() throws Exception {
		// The server's base URL is kept so the test can restore it after pointing requests
		// elsewhere.
		base = TestSupport.startServer();
	}

	/**
	 * Asserts the title and an empty grid, waits for the message to become visible, and returns
	 * its text.
	 */
	static String open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendSongActivity.class).putExtra("title", "深夜电台").putExtra("id", id);
		RecommendSongActivity activity = Robolectric.buildActivity(RecommendSongActivity.class, intent).setup().get();
		assertEquals("深夜电台", ((TextView) activity.findViewById(R.id.tv_center)).getText().toString());
		TextView message = (TextView) activity.findViewById(R.id.tv_nodata);
		TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(0, ((GridView) activity.findViewById(R.id.gridView)).getCount());
		return message.getText().toString();
	}

	@Test
	public void problemsShowInPlaceOfTheList() throws Exception {
		assertEquals("加载失败", open("999"));
		// Requests under /down fail, so a valid id also shows 加载失败.
		MyHttpClient.BASE_URL = base + "/down";
		assertEquals("加载失败", open("502"));
		MyHttpClient.BASE_URL = base;
		// Fragments.seed receives the works entry listing four ids together with an empty one;
		// sheet 502 then loads with no works and shows 暂无作品.
		Fragments.seed("\"works\":[\"105\",\"110\",\"116\",\"124\"]", "\"works\":[]");
		assertEquals("暂无作品", open("502"));
	}
}
