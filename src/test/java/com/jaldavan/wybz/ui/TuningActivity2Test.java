/*
 * TuningActivity2 plays the recorded take, takes a voice level from a seek bar and uploads the
 * take to be mixed with template 301. When the mix is ready it starts ShareActivity with the draft
 * id and the mix URL. setUp gives every media source a duration so the shadow player can prepare
 * and play.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MediaInstance;
import com.jaldavan.wybz.common.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The older 调音: hear the take, the server mixes it with template 301, the mix goes on to 保存分享. */
@RunWith(RobolectricTestRunner.class)
public class TuningActivity2Test {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		// MediaInfo(3000, 0) means a 3000 ms duration and no preparation delay, so playback can
		// start without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaInstance.getInstance().stopMediaPlay(); // the player outlives the screens of earlier tests
	}

	@Test
	public void tuneThenShare() {
		TestSupport.draft("777", "tag_record_out");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuningActivity2.class).putExtra("czId", "777")
				.putExtra("id", "301").putExtra("url", MyHttpClient.BASE_URL + "/file/tone440_3.wav").putExtra("RECORD_TAG", "tag_record_out");
		TuningActivity2 activity = Robolectric.buildActivity(TuningActivity2.class, intent).setup().get();
		activity.findViewById(R.id.make_iv_record).performClick();
		// Playback begins only after the player prepares, so isPlay is polled.
		TestSupport.waitFor(() -> MediaInstance.getInstance().isPlay());

		SeekBar voice = (SeekBar) activity.findViewById(R.id.play_tu_voice);
		voice.setProgress(80);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
		// as if a drag had just ended.
		shadowOf(voice).getOnSeekBarChangeListener().onStopTrackingTouch(voice);
		View upload = activity.findViewById(R.id.mlogin_login);
		assertEquals(View.VISIBLE, upload.getVisibility());
		upload.performClick();
		assertEquals(View.GONE, upload.getVisibility()); // no second request while this one is out
		// The mix comes back asynchronously; the started share screen is what signals it.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("777", next.getStringExtra("czId"));
		// The mix URL points at the test server under /file/mix.
		assertTrue(next.getStringExtra("url").startsWith(MyHttpClient.BASE_URL + "/file/mix"));
	}
}
