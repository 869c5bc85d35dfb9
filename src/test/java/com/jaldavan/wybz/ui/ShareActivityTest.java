/*
 * Tests ShareActivity on draft 777, recorded with tag_record_in, with a mix URL on the test
 * server. open recreates the draft and, when asked, deletes the local recording before building
 * the screen with the draft id, template 301 and the mix URL. Publishing needs a signed-in user, a
 * draft, the recording and a cover, and it relabels the right-hand button 首页. The share rows make
 * the share page on their first tap and reach a target from the second. The private currMdb field,
 * read by reflection, shows when that first tap is done. Without a sign-in or a czId the screen
 * finishes in onCreate.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 保存分享 of a saved take whose mix the server holds (a 3 s tone stands for it). */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	/**
	 * Base URL returned by startServer, used to build the mix URL.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
	}

	private ShareActivity open(boolean withTake) {
		TestSupport.draft("777", "tag_record_in");
		// Deleting the local recording lets publishing reach its 没有作品文件 refusal.
		if (!withTake) new File(FileUtils.getLocalplayurl("777")).delete();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("czId", "777")
				.putExtra("id", "301").putExtra("url", base + "/file/tone440_3.wav");
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	@Test
	public void publishWithACoverThenShare() {
		TestSupport.signIn("1");
		ShareActivity activity = open(true);
		TextView right = (TextView) activity.findViewById(R.id.tv_right);
		right.performClick();
		// The missing cover is caught before any request, so the toast is read without waiting.
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

		activity.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		right.performClick();
		// The right-hand label turning into 首页 marks that publishing has finished.
		TestSupport.waitFor(() -> "首页".equals(right.getText().toString()));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, new DBManager(activity).selectCzMusicBeanById("777"));

		// The first share tap makes the share page and loads the published work; later taps share.
		activity.findViewById(R.id.share_tv_wechat).performClick();
		// currMdb becomes non-null once the first tap's load has completed.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "currMdb") != null);
		for (int id : new int[] {R.id.share_tv_wechat, R.id.share_tv_wechat_fs}) {
			activity.findViewById(id).performClick();
			// The share intent is started asynchronously, so it is peeked for until present and
			// only then taken.
			TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		}
		activity.findViewById(R.id.share_tv_email).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Email here starts an ACTION_SEND_MULTIPLE intent directly, where ShareActivity1 opens a
		// chooser.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.share_tv_qzone).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful qzone share also finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareUnpublishedToWeiboWhoseTokenHasRunOut() {
		TestSupport.signIn("1");
		ShareActivity activity = open(true);
		// Nothing is published in this test; the cover is set and the draft itself is shared.
		activity.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		Oauth2AccessToken expired = new Oauth2AccessToken();
		expired.setToken("wbtoken-old");
		PreferencesUtils.saveSinaAccessToken(activity, expired);
		// The first tap makes the share page and takes the draft as the work; the next one shares.
		activity.findViewById(R.id.share_tv_sina).performClick();
		TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "currMdb") != null);
		activity.findViewById(R.id.share_tv_sina).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publishIsRefusedWithoutTheTake() {
		TestSupport.signIn("1");
		ShareActivity activity = open(false);
		activity.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		activity.findViewById(R.id.tv_right).performClick();
		// The check for the local recording runs after the cover check, so a cover is supplied
		// first.
		TestSupport.waitFor(() -> "没有作品文件".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closesWhenSignedOutOrWithoutADraft() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("czId", "777");
		// Only create is run: with nobody signed in, onCreate already finishes the screen.
		assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).create().get().isFinishing());
		TestSupport.signIn("1");
		intent.removeExtra("czId");
		// Signed in but without a czId, the screen still finishes in onCreate.
		assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).create().get().isFinishing());
	}
}
