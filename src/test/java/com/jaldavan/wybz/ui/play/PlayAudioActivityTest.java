/*
 * Tests PlayAudioActivity and its services against the local test server. The queue in
 * MyApplication.ids holds four week-list works, and every media source reports 12 s. setUp creates
 * one PlayService and registers its binder for bindService. startService then runs onStartCommand
 * on that service with the intent the activity recorded. start and open build the player with the
 * week list's extras, and open also waits for playback. tearDown destroys every opened screen,
 * stops the shared PlayMediaInstance and destroys the service, so the next test starts idle.
 */
package com.jaldavan.wybz.ui.play;

import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.ShareBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.service.PlayAudioService;
import com.jaldavan.wybz.service.PlayService;
import com.jaldavan.wybz.ui.LoginActivity;
import com.jaldavan.wybz.ui.MakeHotActivity;
import com.jaldavan.wybz.ui.MyApplication;
import com.jaldavan.wybz.ui.SetingFeedActivity;
import com.jaldavan.wybz.ui.mine.UserInfoActivity;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player opened from the week list (103, 107, 112, 118) at 107 (星光, by 小音, 12 s, hot template 302).
 * Starting and binding PlayService is the host's part: the test runs the service the activity asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioActivityTest {
	private Application app;
	/**
	 * The single PlayService the tests drive. Its binder is what the activity's bindService
	 * receives.
	 */
	private ServiceController<PlayService> service;
	/**
	 * Every controller from start, in order, for tearDown to destroy. A test that destroys one
	 * itself removes it first.
	 */
	private final List<ActivityController<PlayAudioActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// 12000 ms matches the 00:12 total and the seek bar maximum checked below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		// The queue is static, so it is cleared before the four ids are set. 107 sits at position
		// 1, the position the tests pass.
		MyApplication.ids.clear();
		MyApplication.ids.addAll(Arrays.asList("103", "107", "112", "118"));
		service = Robolectric.buildService(PlayService.class).create();
		// Connects the activity's bindService call for PlayService to this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() {
		for (ActivityController<PlayAudioActivity> c : opened) c.destroy();
		// PlayMediaInstance is a singleton shared across tests, so playback is stopped explicitly
		// as well.
		PlayMediaInstance.getInstance().stopMediaPlay();
		service.destroy();
	}

	/** Opens the player with the extras the week list sends. */
	PlayAudioActivity start(String id, int position) {
		Intent intent = new Intent(app, PlayAudioActivity.class).putExtra("id", id).putExtra("position", position).putExtra("from", "weeklist");
		opened.add(Robolectric.buildActivity(PlayAudioActivity.class, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** Opens the player, runs the start it asks of the service and waits until the work plays. */
	PlayAudioActivity open(String id, int position) {
		PlayAudioActivity a = start(id, position);
		startService();
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().isPlay());
		return a;
	}

	/** bindService and startService both record the activity's service intent. */
	void startService() {
		// Both recorded intents are the same, so the first is used and the record cleared, leaving
		// it empty for the next screen.
		Intent start = shadowOf(app).getNextStartedService();
		shadowOf(app).clearStartedServices();
		assertEquals("weeklist", start.getStringExtra("from"));
		// onStartCommand(intent, flags 0, startId 1) is called directly on the test's service.
		service.get().onStartCommand(start, 0, 1);
	}

	void playing(PlayAudioActivity a, String name) {
		// Playing and showing name must both hold at the same moment.
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().isPlay() && name.equals(text(a, R.id.tv_center)));
	}

	@Test
	public void theWorkPlaysWithItsDetailLyricsAndComments() {
		PlayAudioActivity a = open("107", 1);
		assertEquals("星光", text(a, R.id.tv_center));
		assertEquals("小音", text(a, R.id.tv_author));
		// 12000 ms formats as 00:12.
		assertEquals("00:12", text(a, R.id.tv_alltime));
		assertFalse(text(a, R.id.tv_date).isEmpty());
		assertTrue(a.tv_content.getText().toString().startsWith("雨落在屋檐下"));
		assertEquals(1, a.commentBeans.size());
		// PlayAudioService.status is static. These tests read 3 while playing, 2 after a pause,
		// and 1 after a failure or stop.
		assertEquals(3, PlayAudioService.status);
		assertEquals(12000, a.playSeekBar.getMax());
		TestSupport.waitFor(() -> a.blurImageView.getDrawable() != null);
	}

	@Test
	public void playPauseSeekAndPlayMode() {
		PlayAudioActivity a = open("107", 1);
		// The play button toggles: the first tap pauses and the second resumes.
		a.findViewById(R.id.iv_play).performClick();
		assertFalse(PlayMediaInstance.getInstance().isPlay());
		assertEquals(2, PlayAudioService.status);
		a.findViewById(R.id.iv_play).performClick();
		assertTrue(PlayMediaInstance.getInstance().isPlay());

		SeekBar.OnSeekBarChangeListener seek = shadowOf(a.playSeekBar).getOnSeekBarChangeListener();
		// The seek listener is driven by hand through start, a user change to 6000 ms, and stop.
		// The elapsed label reads 00:06 at once, and the player reaches 6000 ms afterwards.
		seek.onStartTrackingTouch(a.playSeekBar);
		seek.onProgressChanged(a.playSeekBar, 6000, true);
		seek.onStopTrackingTouch(a.playSeekBar);
		assertEquals("00:06", text(a, R.id.tv_time));
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().getCurrentPosition() >= 6000);

		// play mode 1 plays the work again when it ends; 0 goes on to the next in the list
		a.findViewById(R.id.iv_mode).performClick();
		assertEquals(1, PreferencesUtils.getInt("playMode", a));
		// From 6 s, 7 s of main-looper time passes the 12 s end. Mode 1 restarts the same work, so
		// its position is back under 6000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		playing(a, "星光");
		assertTrue(PlayMediaInstance.getInstance().getCurrentPosition() < 6000);
		a.findViewById(R.id.iv_mode).performClick();
		assertEquals(0, PreferencesUtils.getInt("playMode", a));
		// 13 s covers a whole 12 s play. Mode 0 then moves to the next queued work, 112, 北方的雪.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		playing(a, "北方的雪");
	}

	@Test
	public void aDragIsNotUndoneByTheRefreshAndLeavingEndsTheTimer() {
		PlayAudioActivity a = open("107", 1);
		// The drag is open while refresh message 1 is handled, so the progress of 6000 must
		// survive it and be sought to on stop.
		shadowOf(a.playSeekBar).getOnSeekBarChangeListener().onStartTrackingTouch(a.playSeekBar);
		a.playSeekBar.setProgress(6000);
		a.handler.handleMessage(a.handler.obtainMessage(1));
		shadowOf(a.playSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.playSeekBar);
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().getCurrentPosition() >= 6000);
		// Removed from opened so tearDown does not destroy it again. Destroying the screen must
		// clear its timer.
		opened.remove(0).destroy();
		assertNull(a.timer);
	}

	@Test
	public void aLoadedWorkStartsWithoutHoldingTheMainThread() {
		open("107", 1);
		// mHandler is read by reflection. Message 0 is handled by hand and must return within a
		// second.
		Handler loaded = ReflectionHelpers.getField(service.get(), "mHandler");
		long start = System.currentTimeMillis();
		loaded.handleMessage(loaded.obtainMessage(0));
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	@Test
	public void previousAndNextMoveThroughTheListAndActOnTheWorkShown() {
		TestSupport.signIn("2");
		PlayAudioActivity a = open("107", 1);
		// Next from 107 at position 1 plays 112. Two previous taps reach 103 at position 0, and a
		// third finds nothing before it.
		a.findViewById(R.id.iv_next).performClick();
		playing(a, "北方的雪");
		a.findViewById(R.id.iv_pre).performClick();
		playing(a, "星光");
		a.findViewById(R.id.iv_pre).performClick();
		playing(a, "爱你如初");
		a.findViewById(R.id.iv_pre).performClick();
		assertEquals("没有上一首", ShadowToast.getTextOfLatestToast());

		// favourite acts on the work shown, 103 (one favourite, by 小音)
		a.findViewById(R.id.ll_fav).performClick();
		// 103 has one favourite, so user 2's tap makes it 2.
		TestSupport.waitFor(() -> "2".equals(text(a, R.id.tv_fovnum)));
		assertTrue(a.findViewById(R.id.iv_fav).isSelected());
	}

	@Test
	public void favouriteAndLikeCountWhenSignedIn() {
		TestSupport.signIn("2");
		PlayAudioActivity a = open("107", 1);
		// User 2's favourite takes 107 to 2, and a second tap takes it back to 1.
		a.findViewById(R.id.ll_fav).performClick();
		TestSupport.waitFor(() -> "2".equals(text(a, R.id.tv_fovnum)));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ll_like).performClick();
		TestSupport.waitFor(() -> "1".equals(text(a, R.id.tv_upnum)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_upnum).getVisibility());
		assertTrue(a.findViewById(R.id.iv_like).isSelected());
		a.findViewById(R.id.ll_fav).performClick();
		TestSupport.waitFor(() -> "1".equals(text(a, R.id.tv_fovnum)));
		assertFalse(a.findViewById(R.id.iv_fav).isSelected());
	}

	@Test
	public void favouriteSignedOutLeadsToSignInThenCountsForTheUser() {
		PlayAudioActivity a = open("107", 1);
		a.findViewById(R.id.ll_fav).performClick();
		// Pausing, stopping and then restarting the same controller acts as returning from
		// sign-in.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		opened.get(0).pause().stop();
		TestSupport.signIn("2");
		// After the restart, the screen must see user 2, so the tap favourites instead of asking
		// to sign in.
		opened.get(0).restart().resume();
		a.findViewById(R.id.ll_fav).performClick();
		TestSupport.waitFor(() -> "2".equals(text(a, R.id.tv_fovnum)));
	}

	@Test
	public void commentAndReplyButNotEmptyText() {
		TestSupport.signIn("2");
		PlayAudioActivity a = open("107", 1);
		a.findViewById(R.id.iv_reply).performClick();
		// Whitespace-only text is not sent, so the count stays 1.
		send("   ");
		assertEquals(1, a.commentBeans.size());
		send("好听");
		TestSupport.waitFor(() -> a.commentBeans.size() == 2);
		// The new comment goes first in commentBeans, and the pager moves to page 1.
		assertEquals("好听", a.commentBeans.get(0).getComment());
		assertEquals(1, a.viewPager.getCurrentItem());

		// Row 1 is the comment that existed before, and a reply is added to its child list.
		View row = a.listView.getAdapter().getView(1, null, a.listView);
		row.findViewById(R.id.ll_reply).performClick();
		send("谢谢");
		TestSupport.waitFor(() -> a.commentBeans.get(1).getChildcommentlist().size() == 1);
		assertEquals("谢谢", a.commentBeans.get(1).getChildcommentlist().get(0).getComment());
	}

	static void send(String text) {
		// send fills the input of the latest dialog, the comment dialog, and taps its send view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_et_content)).setText(text);
		dialog.findViewById(R.id.comment_tv_send).performClick();
	}

	@Test
	public void shareToWeChatAndQq() {
		PlayAudioActivity a = open("107", 1);
		a.findViewById(R.id.rl_right).performClick();
		// The share dialog is reopened from rl_right for each option. WeChat opens the app's
		// WXEntryActivity, and QQ ends in a success toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
		assertEquals("com.jaldavan.wybz.wxapi.WXEntryActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.rl_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharingAfterAReloadSharesTheWorkLoaded() {
		String base = MyHttpClient.BASE_URL;
		// The first load fails against an unreachable address, and the share dialog is opened in
		// that state. The reload through iv_nonet then runs against the real server.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		PlayAudioActivity a = start("107", 1);
		startService();
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.rl_right).performClick();
		MyHttpClient.BASE_URL = base;
		a.findViewById(R.id.iv_nonet).performClick();
		TestSupport.waitFor(() -> "星光".equals(text(a, R.id.tv_center)));
		a.findViewById(R.id.rl_right).performClick();
		// The share dialog's shareUtil.shareBean is read by reflection and must carry the reloaded
		// work's title.
		ShareBean shared = ReflectionHelpers.getField(ReflectionHelpers.getField(a.shareDialog, "shareUtil"), "shareBean");
		assertEquals("星光", shared.getTitle());
	}

	@Test
	public void moreMenuRecordsOverTheAccompanimentOrReports() {
		PlayAudioActivity a = open("107", 1);
		a.findViewById(R.id.iv_more).performClick();
		// tv_luge records over 107's hot template 302, 夏日海风. The started activity is waited for
		// because it does not appear at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_luge).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent record = shadowOf(a).getNextStartedActivity();
		assertEquals(MakeHotActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("302", record.getStringExtra("id"));
		assertEquals("夏日海风", record.getStringExtra("name"));
		assertTrue(record.getStringExtra("url").endsWith(".wav"));
		assertEquals("8", record.getStringExtra("times"));
		// the recording screen pauses the work (PlayAudioService's status and PAUSE broadcast)
		Robolectric.buildActivity(MakeHotActivity.class, record).create();
		// Idling the main looper lets the broadcast be handled before status is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, PlayAudioService.status);

		a.findViewById(R.id.iv_more).performClick();
		// tv_jubao opens the feedback screen with type 1. The default of 0 makes a missing type
		// fail.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_jubao).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(SetingFeedActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(1, report.getIntExtra("type", 0));
	}

	@Test
	public void authorAvatarOpensTheProfile() {
		PlayAudioActivity a = open("107", 1);
		// The avatar opens the newer UserInfoActivity with the author's id, user 1.
		a.findViewById(R.id.iv_head).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("authorid"));
	}

	@Test
	public void reopeningThePlayingWorkRestoresItsScreen() {
		open("107", 1);
		// A second screen for the work already playing, built without startService and without
		// waiting.
		PlayAudioActivity again = start("107", 1);
		// shown from the cache at once, while the work plays on
		assertEquals("星光", text(again, R.id.tv_center));
		assertTrue(PlayMediaInstance.getInstance().isPlay());
		assertEquals(1, again.commentBeans.size());
		// The play button is enabled at once, unlike after a failed load, where it stays disabled.
		assertTrue(again.findViewById(R.id.iv_play).isEnabled());
	}

	/** PlayAudioService, the older player the home and recording screens still signal. */
	@Test
	public void theAudioServiceEndsAFailedTrackAndAStopThenIsDestroyed() {
		Intent play = new Intent().putExtra("playurl", MyHttpClient.BASE_URL + "/file/tone440_3.wav");
		// Built with a playurl extra and started with startId 1. Status 3 marks it playing.
		ServiceController<PlayAudioService> audio = Robolectric.buildService(PlayAudioService.class, play).create().startCommand(0, 1);
		TestSupport.waitFor(() -> PlayAudioService.status == 3);
		// An unknown error reported through mPlayer's error listener must end the track, setting
		// status 1.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(audio.get(), "mPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(1, PlayAudioService.status);
		// PLAY starts it again. STOP followed by PAUSE must leave status at 1.
		app.sendBroadcast(new Intent("com.musicplay.action.PLAY"));
		TestSupport.waitFor(() -> PlayAudioService.status == 3);
		app.sendBroadcast(new Intent("com.musicplay.action.STOP"));
		app.sendBroadcast(new Intent("com.musicplay.action.PAUSE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PlayAudioService.status);
		audio.destroy();
		// Destroying the service must release its wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aFailedDetailRequestOrNoNetworkIsReported() {
		// Work 999 fails to load and leaves the play button disabled.
		PlayAudioActivity a = start("999", 1);
		startService();
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.iv_play).isEnabled());

		// Clears earlier toasts so the wait below can only match a new one.
		ShadowToast.reset();
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		// setActiveNetworkInfo(null) makes the device look offline. With the server also
		// unreachable, the same toast appears and nothing plays.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("107", 1);
		startService();
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PlayMediaInstance.getInstance().isPlay());
	}
}
