/*
 * Builds PlayShareActivity from a MusicDetailBean, parsed from the server's detail response for
 * work 101 and passed as the "bean" extra, then taps each share target. It also checks that the
 * screen closes with a toast when it is opened without a bean.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.ParseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 分享 of a published work from the player panel (work 101), to each place through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayShareActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void shareToEachPlace() throws Exception {
		// The detail is fetched directly with empty second and third arguments, then parsed as the
		// app would parse it.
		String detail = TestSupport.call(MyHttpClient.getPlayDetailUrl("101", "", ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayShareActivity.class).putExtra("bean", ParseUtils.parseMusicDetailBean(detail));
		PlayShareActivity activity = Robolectric.buildActivity(PlayShareActivity.class, intent).setup().get();
		assertEquals("小音", ((TextView) activity.findViewById(R.id.share_tv_author)).getText().toString());
		for (int id : new int[]{R.id.share_tv_wechat, R.id.share_tv_wechat_fs}) {
			activity.findViewById(id).performClick();
			// Both WeChat buttons start an activity whose class name ends with
			// .wxapi.WXEntryActivity.
			assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		}
		activity.findViewById(R.id.share_tv_email).performClick();
		// Email opens the system chooser instead of a named screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.share_tv_sina).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the Qzone wait needs a new 分享成功 toast, not the one from Sina.
		ShadowToast.reset();
		activity.findViewById(R.id.share_tv_qzone).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// A share that succeeds finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesWithoutAWork() {
		// Only create runs, with no extras, and that alone is enough to finish the screen with
		// 数据异常.
		PlayShareActivity activity = Robolectric.buildActivity(PlayShareActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
	}
}
