/*
 * Tests the local play panel for a work saved in the phone's database but not uploaded. setUp
 * inserts that work through DBManager, gives every media source an 8000 ms length and binds
 * PlayLocalService so the panel reaches it. The tests deliver the start intents to the service by
 * hand, and tearDown stops the shared PlayLocalMediaInstance. One test follows the work from the
 * user tab's list into the panel, then to tuning, and back out. The other opens an id with no
 * saved work and checks the tick timer after teardown.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.PlayLocalMediaInstance;
import com.jaldavan.wybz.manager.DBManager;

/**
 * The local panel, opened from the user tab's list: a work saved on the phone but not uploaded
 * plays, and its 上传 goes to tuning. The test runs PlayLocalService as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalFragmentTest {
	Application app;
	ServiceController<PlayLocalService> service;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		app = RuntimeEnvironment.getApplication();
		CzMusicBean work = new CzMusicBean();
		work.setId("1503000000000");
		work.setTitle("我的歌");
		work.setLyrics("第一句");
		work.setCreatetime("1503000000000");
		// The work's id and createtime are the same string, which later comes back as the
		// "music_id" and "id" extras.
		new DBManager(app).insertCzMusicBean(work);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		service = Robolectric.buildService(PlayLocalService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayLocalService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() {
		PlayLocalMediaInstance.getInstance().stopMediaPlay();
		service.destroy();
	}

	@Test
	public void aLocalWorkPlaysAndGoesToTuningThenBackClosesThePanel() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		activity.findViewById(R.id.index_iv_user).performClick();
		TestSupport.waitFor(() -> activity.userFragment.isVisible());
		ListView list = (ListView) activity.userFragment.getView().findViewById(R.id.user_lv_music);
		// The list holds the one local work first, then the five works from the server.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 5);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("我的歌", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());

		// Tapping the row's picture starts PlayLocalService for that work's id.
		row.findViewById(R.id.item_siv_pic).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("1503000000000", start.getStringExtra("music_id"));
		service.get().onStartCommand(start, 0, 1);
		// The panel must be visible and playing before its text is read.
		TestSupport.waitFor(() -> activity.playLocalFragment.isVisible() && PlayLocalMediaInstance.getInstance().isPlay());
		View panel = activity.playLocalFragment.getView();
		TestSupport.waitFor(() -> "我的歌".equals(((TextView) panel.findViewById(R.id.play_tv_title)).getText().toString()));
		assertEquals("小音", ((TextView) panel.findViewById(R.id.play_tv_author)).getText().toString());

		panel.findViewById(R.id.play_tv_upload).performClick();
		Intent tuning = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuningActivity.class.getName(), tuning.getComponent().getClassName());
		// 上传 sends the same local id to TuningActivity.
		assertEquals("1503000000000", tuning.getStringExtra("id"));

		// The back key closes the panel rather than leaving the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor(() -> !activity.playLocalFragment.isVisible());
	}

	@Test
	public void playWithNoWorkFoundDoesNothingAndClosingEndsTheTicks() {
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
		// No saved work has id "1", so the service shows 数据库异常 as soon as it handles the intent.
		index.get().onLocalSongSelected("1");
		service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertEquals("数据库异常", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> index.get().playLocalFragment.isVisible());
		// Tapping play and pause with no work loaded must not start anything.
		index.get().playLocalFragment.getView().findViewById(R.id.play_iv_pp).performClick();
		index.destroy();
		// The private "timer" field is read by reflection; destroying the host must leave it null,
		// so no ticks outlive the panel.
		assertNull(ReflectionHelpers.getField(index.get().playLocalFragment, "timer"));
	}
}
