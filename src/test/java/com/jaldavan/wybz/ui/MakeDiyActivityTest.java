/*
 * Feeds MakeDiyActivity the extras that DiyActivity would pass, then checks that a short take over
 * the downloaded arrangement is saved as a DIY work in the local database before TuningActivity
 * opens. The microphone stub from TestSupport supplies the recorded audio. The test must wait for
 * the arrangement file to land in the music cache before it starts recording.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.manager.DBManager;
import com.jaldavan.wybz.utils.FileUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Singing over a DIY arrangement as DiyActivity hands it over (arrangement 401, parts 411 and 413, speed 80). */
@RunWith(RobolectricTestRunner.class)
public class MakeDiyActivityTest {
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startServer();
		TestSupport.microphone();
	}

	@Test
	public void singOverTheArrangementAndSaveGoesToTuning() throws Exception {
		TestSupport.signIn("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeDiyActivity.class).putExtra("id", "5001")
				.putExtra("url", base + "/file/arr401_80_411-413.wav").putExtra("times", "10").putExtra("ids", "411,413")
				.putExtra("speed", "80");
		MakeDiyActivity activity = Robolectric.buildActivity(MakeDiyActivity.class, intent).setup().get();
		// The arrangement is cached under diytype_ plus the "id" extra, here diytype_5001.
		TestSupport.waitFor(() -> new File(FileUtils.getMusicCachePath("diytype_5001")).length() > 0);
		View record = activity.findViewById(R.id.make_iv_record);
		record.performClick();
		// A real-time pause lets the recorder capture audio before the second click stops it; idle
		// then runs the main-thread work that recording posted.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		record.performClick();
		activity.findViewById(R.id.make_tv_save).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuningActivity.class.getName(), next.getComponent().getClassName());
		// The saved row is looked up by the "id" extra handed to TuningActivity.
		CzMusicBean saved = new DBManager(activity).selectCzMusicBeanById(next.getStringExtra("id"));
		assertEquals("DIY", saved.getCreatetype());
		assertEquals("411,413", saved.getDiyids());
		assertEquals("80", saved.getSpeed());
		// recordSize carries the "times" extra unchanged, "10".
		assertEquals("10", saved.getRecordSize());
		// 44 bytes is the canonical WAV header size, so a longer file holds sample data.
		assertTrue(new File(FileUtils.getLocalplayurl(saved.getId())).length() > 44);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesWithoutTheArrangement() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeDiyActivity.class);
		// create() alone is enough: with no extras the activity is already finishing by the end of
		// onCreate.
		assertTrue(Robolectric.buildActivity(MakeDiyActivity.class, intent).create().get().isFinishing());
	}
}
