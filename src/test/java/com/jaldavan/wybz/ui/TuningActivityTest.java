/*
 * Drives the older tuning screen in Robolectric against the local test server, whose base URL
 * setUp keeps in base. One test checks that the SlideButton toggle becomes checked after a
 * rightward drag and asks for a redraw on release. The other builds TuningActivity's launch intent
 * from the server URL, sets the voice volume, uploads, plays through the shared MediaInstance
 * player and then follows the next step to ShareActivity. The media-info provider gives every
 * source a 3000 ms duration.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MediaInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 调音: the vocal uploaded by the recorder (here a 3 s tone the server holds) is mixed with template 301. */
@RunWith(RobolectricTestRunner.class)
public class TuningActivityTest {
	/**
	 * URL returned by TestSupport.startServer. The launch intent and the share URL check are both
	 * built from it, so they match whatever address the server got.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
		// ShadowMediaPlayer needs media info for each source it plays. This gives every source a
		// 3000 ms duration and zero preparation delay, matching the 3 s tone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void theEffectToggleIsRedrawnWhenReleased() {
		SlideButton toggle = new SlideButton(RuntimeEnvironment.getApplication());
		// MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) puts the press at x = 1
		// and the release at x = 1000, a drag to the right.
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Clears the flag set while handling the press, so wasInvalidated can only pass if the
		// release itself caused a redraw.
		shadowOf(toggle).clearWasInvalidated();
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 1, 0));
		assertTrue(toggle.isChecked());
		assertTrue(shadowOf(toggle).wasInvalidated());
	}

	@Test
	public void tuneHearTheMixAndGoOnToShare() {
		TestSupport.signIn("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuningActivity.class).putExtra("czId", "123")
				.putExtra("id", "301").putExtra("url", base + "/file/tone440_3.wav").putExtra("url_file", "tone440_3.wav")
				.putExtra("times", "10").putExtra("allTime", 10000L).putExtra("RECORD_TAG", "tag_record_in");
		ActivityController<TuningActivity> controller = Robolectric.buildActivity(TuningActivity.class, intent).setup();
		TuningActivity activity = controller.get();
		SeekBar voice = (SeekBar) activity.findViewById(R.id.play_tu_voice);
		voice.setProgress(80);
		// setProgress alone does not end a drag, so onStopTrackingTouch is called by hand to hand
		// the value 80 to the activity's listener.
		shadowOf(voice).getOnSeekBarChangeListener().onStopTrackingTouch(voice);
		View upload = activity.findViewById(R.id.mlogin_login);
		upload.performClick();
		// The button turning INVISIBLE is taken as the end of the upload before the latest toast
		// is read.
		TestSupport.waitFor(() -> upload.getVisibility() == View.INVISIBLE);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.make_iv_record).performClick();
		// MediaInstance is a process-wide singleton, so the same player state is read here and
		// again after the activity is destroyed.
		TestSupport.waitFor(() -> MediaInstance.getInstance().isPlay());

		activity.findViewById(R.id.tv_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		// Only the prefix is checked, since the test does not fix the rest of the mix file's name.
		assertTrue(next.getStringExtra("url").startsWith(base + "/file/mix"));
		assertEquals("123", next.getStringExtra("czId"));
		controller.pause().stop().destroy(); // closed while the mix plays: the player stops
		assertFalse(MediaInstance.getInstance().isPlay());
	}
}
