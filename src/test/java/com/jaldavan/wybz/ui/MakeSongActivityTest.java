/*
 * Checks the song-making screen against templates served by the test server. The hot list loads, a
 * row's play icon toggles playback through PlayMediaInstance, the row itself opens
 * MakeHotActivity, and the pager's arrow moves across the DIY templates. Two tests drive the
 * activity's private mHandler directly with message codes 3 and 2, to reach branches the server
 * alone does not produce.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.PlayMediaInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** 作曲: the hot templates load, a template's play icon plays it, its row opens the recorder. */
@RunWith(RobolectricTestRunner.class)
public class MakeSongActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Every media source reports a duration of 10000 ms and no preparation delay, so the
		// shadow player can prepare and start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@Test
	public void pickATemplateAndHearIt() {
		MakeSongActivity activity = Robolectric.buildActivity(MakeSongActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.song_lv_hot);
		// The adapter count includes 2 leading rows, so 2 + 5 means all five templates are in;
		// position 2 is the first template, id 301.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 + 5);
		// Asking the adapter for a fresh row view gives a view wired to its click listeners,
		// without laying out the list.
		View row = list.getAdapter().getView(2, null, list);

		row.findViewById(R.id.item_iv_play).performClick();
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().isPlay());
		row.findViewById(R.id.item_iv_play).performClick();
		// A second tap on the same icon stops playback synchronously, so no wait is needed.
		assertEquals(false, PlayMediaInstance.getInstance().isPlay());

		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeHotActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("301", next.getStringExtra("id"));
		assertEquals("10", next.getStringExtra("times"));
	}

	@Test
	public void onlyTheLastTappedTemplateShowsAsPlaying() {
		MakeSongActivity activity = Robolectric.buildActivity(MakeSongActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.song_lv_hot);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 + 5);
		View first = list.getAdapter().getView(2, null, list), second = list.getAdapter().getView(3, null, list);
		first.findViewById(R.id.item_iv_play).performClick();
		second.findViewById(R.id.item_iv_play).performClick();
		// Rebinding row 2 onto its old view shows its icon no longer selected once row 3 became
		// the playing one.
		assertFalse(list.getAdapter().getView(2, first, list).findViewById(R.id.item_iv_play).isSelected());
		second.findViewById(R.id.item_iv_play).performClick();

		Handler handler = ReflectionHelpers.getField(activity, "mHandler");
		long start = System.currentTimeMillis();
		// dispatchMessage runs the handler on the test thread at once; taking longer than 500 ms
		// would mean the handler blocked.
		handler.dispatchMessage(handler.obtainMessage(3, "301"));
		assertTrue("the main thread waited", System.currentTimeMillis() - start < 500);
	}

	@Test
	public void theArrowTurnsToTheLastDiyTemplateAndNoneAreKept() {
		MakeSongActivity activity = Robolectric.buildActivity(MakeSongActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.song_vp_type);
		// The pager has three pages, and two arrow taps reach the last one, index 2.
		TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3);
		activity.findViewById(R.id.song_iv_right).performClick();
		activity.findViewById(R.id.song_iv_right).performClick();
		assertEquals(2, pager.getCurrentItem());

		Handler handler = ReflectionHelpers.getField(activity, "mHandler");
		// After message 2 arrives carrying an empty template list, the make button must start no
		// activity.
		handler.dispatchMessage(handler.obtainMessage(2, "{\"errorcode\":0,\"data\":{\"info\":{\"templatelist\":{\"items\":[]}}}}"));
		activity.findViewById(R.id.song_tv_make).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
