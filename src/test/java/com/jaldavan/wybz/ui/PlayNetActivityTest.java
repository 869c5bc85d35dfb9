/*
 * Starts PlayNetActivity for work 101 with a real PlayService bound, and checks that the favourite
 * and like counts show as bare numbers before a like is taken. The start intent the activity
 * records is handed to the service by hand. tearDown stops the shared player and destroys the
 * service.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.service.PlayService;

/** The player screen started with a work's id (101: 2 favourites, 2 likes) shows its counts as text. */
@RunWith(RobolectricTestRunner.class)
public class PlayNetActivityTest {
	ServiceController<PlayService> service;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Every source gets a 6000 ms length so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(PlayService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() {
		PlayMediaInstance.getInstance().stopMediaPlay();
		service.destroy();
	}

	@Test
	public void theWorkPlaysWithItsCountsAndTakesALike() {
		TestSupport.signIn("1");
		Application app = RuntimeEnvironment.getApplication();
		PlayNetActivity activity = Robolectric.buildActivity(PlayNetActivity.class, new Intent(app, PlayNetActivity.class).putExtra("id", "101")).setup().get();
		// The service is started only with the intent the activity sent, so playback follows the
		// activity's request.
		service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		TextView title = (TextView) activity.findViewById(R.id.play_tv_title);
		// Counts are read only once the title has loaded and the work is playing.
		TestSupport.waitFor(() -> "爱的旋律".equals(title.getText().toString()) && PlayMediaInstance.getInstance().isPlay());
		assertEquals("2", ((TextView) activity.findViewById(R.id.play_tv_xing)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.play_tv_love)).getText().toString());
		activity.findViewById(R.id.play_tv_love).performClick();
		// After a like, the label changes from the bare "2" to "点赞3".
		TestSupport.waitFor(() -> "点赞3".equals(((TextView) activity.findViewById(R.id.play_tv_love)).getText().toString()));
	}
}
