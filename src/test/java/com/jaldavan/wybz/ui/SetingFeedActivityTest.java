/*
 * Checks SetingFeedActivity in its two modes. With a userId extra it shows 意见反馈. With type 1 it
 * shows 举报 and works for the user signed in by setUp. send fills the content and phone fields,
 * taps the right-hand title button and waits for the named toast. ShadowToast is reset first so a
 * toast from an earlier send cannot satisfy the wait.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈 from settings, and 举报 (type 1) from the player or a lyric sheet. */
@RunWith(RobolectricTestRunner.class)
public class SetingFeedActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	private static Activity open(Intent intent) {
		// setClass returns the same intent, so the extras the caller put on it reach the activity
		// built here.
		return Robolectric.buildActivity(SetingFeedActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SetingFeedActivity.class)).setup().get();
	}

	private static void send(Activity a, String content, String toast) {
		((EditText) a.findViewById(R.id.seting_feed_title)).setText(content);
		((EditText) a.findViewById(R.id.seting_feed_phone)).setText("13800000001");
		ShadowToast.reset();
		a.findViewById(R.id.tv_right).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendsFeedback() {
		Activity a = open(new Intent().putExtra("userId", "1"));
		assertEquals("意见反馈", ((TextView) a.findViewById(R.id.tv_center)).getText().toString());
		// A content of a single space is refused as empty before any request is made.
		send(a, " ", "内容不能为空");
		String base = MyHttpClient.BASE_URL;
		// Requests fail at this address; the screen must stay open so the user can send again.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		send(a, "希望多些伴奏", "提交失败");
		assertFalse(a.isFinishing());
		MyHttpClient.BASE_URL = base;
		send(a, "希望多些伴奏", "提交成功");
		assertTrue(a.isFinishing());
		// A successful send keeps its content under "content" in the "fend" preferences.
		assertEquals("希望多些伴奏", PreferencesUtils.getSpf(a, "fend").getString("content", null));
		assertEquals("1", PreferencesUtils.getUserId(a));
		// Clearing the feedback info with null must leave the stored user id in place.
		PreferencesUtils.fendInfo(a, null);
		assertEquals("1", PreferencesUtils.getUserId(a));
	}

	@Test
	public void reportsAsTheSignedInUser() {
		// Report mode gets no userId extra, so the submission relies on the signed-in user.
		Activity a = open(new Intent().putExtra("type", 1));
		assertEquals("举报", ((TextView) a.findViewById(R.id.tv_center)).getText().toString());
		send(a, "歌词侵权", "提交成功");
		assertTrue(a.isFinishing());
		assertEquals("1", PreferencesUtils.getUserId(a));
	}
}
