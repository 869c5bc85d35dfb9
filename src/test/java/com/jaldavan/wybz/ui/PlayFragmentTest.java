/*
 * Tests the online play panel hosted in IndexActivity, with the test server and a signed-in user.
 * setUp creates PlayService and registers its binder, so the panel's bindService gets the real
 * service. Each test then hands the service the start intent the app recorded. tearDown stops the
 * shared PlayMediaInstance and destroys the service, so playback does not carry into the next
 * test. The tests cover the controls (pause, favourite, comment, download, like, previous and
 * next, author, back, share), taps made before a service or detail exists, recreation of the host,
 * and the make menu.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.service.PlayService;

/**
 * The online panel, opened from the feed's first ad (101 爱的旋律 by 小音: 2 favourites, 2 comments).
 * Starting and binding PlayService is the host's part: the test runs the service the panel asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {
	Application app;
	ServiceController<PlayService> service;
	IndexActivity activity;
	View panel;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		app = RuntimeEnvironment.getApplication();
		// Every source is given a 6000 ms length, so the player can prepare and start whatever URL
		// the panel sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		service = Robolectric.buildService(PlayService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() {
		PlayMediaInstance.getInstance().stopMediaPlay();
		service.destroy();
	}

	String text(int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	/**
	 * The view is returned after the click so the caller can watch its selected state.
	 */
	View tap(int id) {
		panel.findViewById(id).performClick();
		return panel.findViewById(id);
	}

	/** Opens the feed's first ad in the panel and waits until it plays. */
	void openTheFirstAd() {
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewPager ads = (ViewPager) activity.mainFragment.getView().findViewById(R.id.ad_vp_content);
		// The ad pager fills after the feed loads; tapping before then would find no child.
		TestSupport.waitFor(() -> ads.getChildCount() > 0);
		ads.getChildAt(0).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("101", start.getStringExtra("id"));
		// Robolectric only records started services, so the test delivers the intent to the
		// service by hand.
		service.get().onStartCommand(start, 0, 1);
		TestSupport.waitFor(() -> activity.playFragment.isVisible());
		panel = activity.playFragment.getView();
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().isPlay() && "爱的旋律".equals(text(R.id.play_tv_title)));
	}

	@Test
	public void aWorkPlaysInTheOnlinePanelWithItsControls() {
		openTheFirstAd();
		assertEquals("小音", text(R.id.play_tv_author));
		assertEquals("2人收藏", text(R.id.play_tv_xing));
		assertEquals("2评论", text(R.id.play_tv_comment));

		View pp = tap(R.id.play_iv_pp);
		// Pausing clears isPlay at once, but the button's selected state updates later, hence the
		// wait that follows.
		assertFalse(PlayMediaInstance.getInstance().isPlay());
		TestSupport.waitFor(() -> !pp.isSelected());
		tap(R.id.play_iv_pp);
		// Resuming selects the button again, and the play count text reads 播放6.
		TestSupport.waitFor(() -> pp.isSelected() && "播放6".equals(text(R.id.play_tv_read)));

		tap(R.id.play_iv_xing);
		// Favouriting raises the count from 2 to 3 and shows a third avatar.
		TestSupport.waitFor(() -> "3人收藏".equals(text(R.id.play_tv_xing)));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.play_iv_fov3).getVisibility());

		tap(R.id.play_iv_comment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.comment_tv_send).performClick();
		// An empty comment is refused at once with a toast; a non-empty one raises the comment
		// count to 3.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.comment_et_content)).setText("好听");
		dialog.findViewById(R.id.comment_tv_send).performClick();
		TestSupport.waitFor(() -> "3评论".equals(text(R.id.play_tv_comment)));

		tap(R.id.play_iv_download);
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载至"));

		tap(R.id.play_tv_love);
		TestSupport.waitFor(() -> "点赞3".equals(text(R.id.play_tv_love)));
		// no id list here: the detail's previous and next
		tap(R.id.play_iv_pre);
		// With no earlier work, previous only shows a toast, and the title stays the same.
		assertEquals("没有上一首", ShadowToast.getTextOfLatestToast());
		tap(R.id.play_iv_next);
		TestSupport.waitFor(() -> !"爱的旋律".equals(text(R.id.play_tv_title)) && PlayMediaInstance.getInstance().isPlay());
		tap(R.id.play_iv_pre);
		TestSupport.waitFor(() -> "爱的旋律".equals(text(R.id.play_tv_title)) && PlayMediaInstance.getInstance().isPlay());

		tap(R.id.play_iv_pic);
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("1", author.getStringExtra("authorid"));

		tap(R.id.rl_back);
		// Back hides the panel; the feed's menu icon shows it again.
		TestSupport.waitFor(() -> !activity.playFragment.isVisible());
		activity.mainFragment.getView().findViewById(R.id.main_iv_menu).performClick();
		TestSupport.waitFor(() -> activity.playFragment.isVisible());

		tap(R.id.play_tv_share);
		assertEquals(PlayShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening share also stops playback.
		assertFalse(PlayMediaInstance.getInstance().isPlay());
	}

	@Test
	public void tapsBeforeTheServiceOrTheDetailDoNothing() {
		// Bindings now resolve to no service, so the panel opens with nothing to control.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), null);
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		activity.onSongSelected("101", "");
		TestSupport.waitFor(() -> activity.playFragment.isVisible());
		panel = activity.playFragment.getView();
		// Each control is tapped with neither a service nor a loaded detail, and nothing may start
		// playing.
		for (int id : new int[] {R.id.play_iv_pre, R.id.play_iv_pp, R.id.play_iv_next, R.id.play_iv_xing, R.id.play_tv_love}) tap(id);
		assertFalse(PlayMediaInstance.getInstance().isPlay());
	}

	@Test
	public void theHostKeepsOnePanelWhenRecreated() {
		ActivityController<PlayFragmentActivity> host = Robolectric.buildActivity(PlayFragmentActivity.class, new Intent(app, PlayFragmentActivity.class).putExtra("id", "101")).setup();
		host.recreate();
		// After recreation the host holds a single fragment, not a second panel added on top of
		// the restored one.
		assertEquals(1, host.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void theMakeMenuStopsTheWorkFirst() {
		openTheFirstAd();
		activity.findViewById(R.id.index_iv_make).performClick();
		activity.findViewById(R.id.index_iv_zuoqu).performClick();
		// Posted work on the main looper is run before checking that the make menu stopped
		// playback.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PlayMediaInstance.getInstance().isPlay());
	}
}
