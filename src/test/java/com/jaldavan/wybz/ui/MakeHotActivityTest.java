/*
 * Exercises recording over hot template 301 in MakeHotActivity. open waits until the 10-second
 * template is in the music cache, record makes a take in two segments, and the tests then check
 * preview, redoing, saving and the signed-out path. The shared RecordInstance and
 * DoubleMediaInstance objects are read directly to see whether recording or playback is running.
 * Raw PCM grows in a folder keyed by the activity's private tag field, while a WAV take is written
 * at the temp record path on each pause. That is why sizes are compared across pauses.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.common.DoubleMediaInstance;
import com.jaldavan.wybz.common.RecordInstance;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 录歌 over hot template 301 (10 s). */
@RunWith(RobolectricTestRunner.class)
public class MakeHotActivityTest {
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
		TestSupport.microphone();
	}

	/**
	 * Static so other tests can open the same template; setup() resumes the activity, and the wait
	 * makes sure the template file exists before any recording starts.
	 */
	static MakeHotActivity open(String base) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeHotActivity.class).putExtra("id", "301")
				.putExtra("name", "青春旋律").putExtra("url", base + "/file/tone262_10.wav").putExtra("times", "10");
		MakeHotActivity activity = Robolectric.buildActivity(MakeHotActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> new File(FileUtils.getMusicCachePath("template_301")).length() > 0);
		return activity;
	}

	/** Records a take in two parts (record, pause, resume, pause) and answers the take file. */
	static File record(MakeHotActivity activity) {
		View record = activity.findViewById(R.id.make_iv_record);
		// The folder name comes from the activity's private tag field, read by reflection because
		// nothing public exposes it.
		File raw = new File(FileUtils.getRawRecordFoldPath(ReflectionHelpers.getField(activity, "tag")), "record.pcm");
		record.performClick();
		assertTrue(RecordInstance.getInstance().isStart());
		TestSupport.waitFor(() -> raw.length() > 0);
		record.performClick();
		assertFalse(RecordInstance.getInstance().isStart());
		File take = new File(FileUtils.getTempRecordPath());
		long first = take.length();
		// A file longer than the 44-byte WAV header means the first segment produced audio.
		assertTrue(first > 44);
		// Remembering the raw size lets the second wait detect fresh audio from the resumed
		// segment rather than the bytes left by the first one.
		long recorded = raw.length();
		record.performClick();
		TestSupport.waitFor(() -> raw.length() > recorded);
		record.performClick();
		// A longer take after the second pause shows that the segments are joined rather than
		// replaced.
		assertTrue(take.length() > first);
		return take;
	}

	/** A wired headset is plugged in. */
	@Implements(AudioManager.class)
	public static class ShadowHeadsetAudioManager extends ShadowAudioManager {
		/**
		 * Makes the headset check answer true for the one test that names this shadow in its
		 * Config.
		 */
		@Implementation
		protected boolean isWiredHeadsetOn() {
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowHeadsetAudioManager.class)
	public void recordPauseResumePreviewWithTheTemplateAndRedoATake() throws Exception {
		TestSupport.signIn("1");
		MakeHotActivity activity = open(base);
		View play = activity.findViewById(R.id.make_iv_play);
		File take = record(activity);
		assertEquals(View.VISIBLE, play.getVisibility());
		// resumed, the take runs to the end of the template
		activity.findViewById(R.id.make_iv_record).performClick();
		// Eleven seconds of looper time run past the 10-second template, so recording must have
		// stopped by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(RecordInstance.getInstance().isStart());

		play.performClick();
		assertTrue(DoubleMediaInstance.getInstance().isPlay());
		play.performClick();
		assertFalse(DoubleMediaInstance.getInstance().isPlay());

		activity.findViewById(R.id.make_iv_again).performClick();
		// Redo deletes the take file and hides preview until a new take exists.
		assertFalse(take.exists());
		assertEquals(View.INVISIBLE, play.getVisibility());
	}

	@Test
	public void saveUploadsTheTakeAndOpensTuning() throws Exception {
		TestSupport.signIn("1");
		MakeHotActivity activity = open(base);
		record(activity);
		activity.findViewById(R.id.tv_right).performClick();
		// Saving uploads first, so the next activity appears only after the response; peek leaves
		// the intent in place for the get below.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuningActivity.class.getName(), next.getComponent().getClassName());
		// The URL from the upload response, served under /file/up, is passed on to tuning.
		assertTrue(next.getStringExtra("url").startsWith(base + "/file/up"));
		assertEquals("301", next.getStringExtra("id"));
		assertEquals("tag_record_out", next.getStringExtra("RECORD_TAG"));
		// The local row is keyed by the czId extra, which is separate from the template id 301.
		CzMusicBean saved = new DBManager(activity).selectCzMusicBeanById(next.getStringExtra("czId"));
		assertEquals("未命名", saved.getTitle());
		assertEquals("HOT", saved.getCreatetype());
	}

	@Test
	public void nothingIsRecordedSignedOutAndNothingSavedBeforeATake() {
		MakeHotActivity activity = open(base);
		// There is no signIn call here, so the signed-out layout shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.make_layout_nl).getVisibility());
		activity.findViewById(R.id.make_iv_record).performClick();
		// Tapping record while signed out starts no recording and sends the user to LoginActivity
		// instead.
		assertFalse(RecordInstance.getInstance().isStart());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.tv_right).performClick();
		// Saving with no take only shows a toast and starts nothing.
		assertEquals("请录制完成", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
