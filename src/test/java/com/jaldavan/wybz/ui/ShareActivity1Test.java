/*
 * Walks ShareActivity1 through publishing and sharing a saved draft, 777, recorded with
 * tag_record_out. Publishing needs a cover, which arrives through onActivityResult with request
 * code 1. Once published, the draft's row is removed from the local database. Share buttons are
 * refused before publishing. After publishing, the first share tap loads the work into songBean
 * and later taps share it.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older 保存分享: publish the mixed take with a cover, share it to each place, then home. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivity1Test {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	@Test
	public void publishShareToEachPlaceThenHome() {
		TestSupport.draft("777", "tag_record_out");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity1.class).putExtra("czId", "777")
				.putExtra("id", "301").putExtra("url", MyHttpClient.BASE_URL + "/file/tone440_3.wav");
		ShareActivity1 activity = Robolectric.buildActivity(ShareActivity1.class, intent).setup().get();
		View wechat = activity.findViewById(R.id.share_tv_wechat), save = activity.findViewById(R.id.share_tv_save);
		wechat.performClick();
		// Sharing before publishing is refused with 请先发布.
		assertEquals("请先发布", ShadowToast.getTextOfLatestToast());
		save.performClick();
		// Publishing without a cover is refused at once, with no request.
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		// Request code 1 with RESULT_OK and a cover intent is the path by which the screen
		// receives its picture.
		activity.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		save.performClick();
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// A published draft is deleted from the local database.
		assertNull(new DBManager(activity).selectCzMusicBeanById("777"));

		// The first share tap loads the published work; later taps share it.
		wechat.performClick();
		TestSupport.waitFor(() -> activity.songBean != null);
		for (int id : new int[]{R.id.share_tv_wechat, R.id.share_tv_wechat_fs}) {
			activity.findViewById(id).performClick();
			// Both WeChat rows start the WXEntryActivity of a wxapi package; only the end of the
			// class name is checked.
			assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		}
		activity.findViewById(R.id.share_tv_email).performClick();
		// Email goes through the system chooser rather than a fixed app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		Oauth2AccessToken expired = new Oauth2AccessToken(); // a stored token that has run out is renewed
		expired.setToken("wbtoken-old");
		PreferencesUtils.saveSinaAccessToken(activity, expired);
		// The sina share completes asynchronously, so its toast is polled for.
		activity.findViewById(R.id.share_tv_sina).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the qzone wait cannot be met by the toast left over from the sina share.
		ShadowToast.reset();
		activity.findViewById(R.id.share_tv_qzone).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.share_tv_home).performClick();
		// The home row leads to IndexActivity.
		assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
