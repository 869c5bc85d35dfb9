/*
 * Tests the newer tuning flow in ui.makesong against the local test server, signed in as user 1.
 * The main test stores draft 777, sets the background volume and uploads. It then builds
 * MakeSongSaveActivity from the intent tuning started. There, sharing before publishing and
 * publishing without a cover are both refused. Publishing finishes the tuning screen and removes
 * the draft, after which sharing works and the right button goes home. The other tests check that
 * closing tuning stops the shared MediaInstance player and that the save screen finishes when its
 * draft id has no draft.
 */
package com.jaldavan.wybz.ui.makesong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The newer 调音 → 保存分享: the server's mix is published with a cover, shared, then home. */
@RunWith(RobolectricTestRunner.class)
public class TuningActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	@Test
	public void tunePublishShareAndGoHome() {
		// TestSupport.draft stores the draft that publishing must later remove, checked through
		// selectCzMusicBeanById below.
		TestSupport.draft("777", "tag_record_in");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuningActivity.class).putExtra("czId", "777").putExtra("id", "301")
				.putExtra("url", MyHttpClient.BASE_URL + "/file/tone440_3.wav").putExtra("url_file", "tone440_3.wav")
				.putExtra("times", "10").putExtra("allTime", 10000L).putExtra("RECORD_TAG", "tag_record_in");
		TuningActivity tuning = Robolectric.buildActivity(TuningActivity.class, intent).setup().get();
		SeekBar bgm = (SeekBar) tuning.findViewById(R.id.play_tu_bgvoice);
		bgm.setProgress(50);
		// onStopTrackingTouch is called by hand so the listener sees the drag end at 50.
		shadowOf(bgm).getOnSeekBarChangeListener().onStopTrackingTouch(bgm);
		View upload = tuning.findViewById(R.id.mlogin_login);
		upload.performClick();
		TestSupport.waitFor(() -> upload.getVisibility() == View.INVISIBLE);
		tuning.findViewById(R.id.tv_right).performClick();
		Intent next = shadowOf(tuning).getNextStartedActivity();
		assertTrue(next.getStringExtra("url").startsWith(MyHttpClient.BASE_URL + "/file/mix"));

		// The intent tuning started is reused, so the save screen gets exactly the extras tuning
		// sent.
		MakeSongSaveActivity save = Robolectric.buildActivity(MakeSongSaveActivity.class, next).setup().get();
		TextView right = (TextView) save.findViewById(R.id.tv_right);
		save.findViewById(R.id.share_tv_wechat).performClick();
		assertEquals("发布成功后才能分享", ShadowToast.getTextOfLatestToast());
		right.performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		// Calls onActivityResult directly, delivering TestSupport's cover as the result of request
		// code 1.
		save.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		right.performClick();
		// The right button reading 首页 marks a finished publish. By then tuning is finishing and
		// draft 777 is gone from the database.
		TestSupport.waitFor(() -> "首页".equals(right.getText().toString()));
		assertTrue(tuning.isFinishing());
		assertNull(new DBManager(save).selectCzMusicBeanById("777"));

		save.findViewById(R.id.share_tv_wechat).performClick();
		// Only the end of the class name is checked, the app's wxapi.WXEntryActivity.
		assertTrue(shadowOf(save).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		save.findViewById(R.id.share_tv_qq).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// After publishing, the same right button leads to MainActivity.
		right.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingWhilePlayingStopsThePlayer() {
		// Gives the tone a 3000 ms duration with no preparation delay. Only this test in the file
		// plays it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Only the url extra is passed, since this test does nothing but play.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuningActivity.class).putExtra("url", MyHttpClient.BASE_URL + "/file/tone440_3.wav");
		ActivityController<TuningActivity> tuning = Robolectric.buildActivity(TuningActivity.class, intent).setup();
		tuning.get().findViewById(R.id.make_iv_record).performClick();
		TestSupport.waitFor(() -> MediaInstance.getInstance().isPlay());
		// MediaInstance is a singleton, so its state can still be read after pause, stop and
		// destroy.
		tuning.pause().stop().destroy();
		assertFalse(MediaInstance.getInstance().isPlay());
	}

	@Test
	public void saveClosesWithoutADraft() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeSongSaveActivity.class).putExtra("czId", "404");
		// create() alone suffices: with no draft for 404, the screen is already finishing after
		// onCreate.
		assertTrue(Robolectric.buildActivity(MakeSongSaveActivity.class, intent).create().get().isFinishing());
	}
}
