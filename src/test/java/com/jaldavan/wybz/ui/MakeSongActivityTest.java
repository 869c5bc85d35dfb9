package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** 作曲: the hot templates load, a template's play icon plays it, its row opens the recorder. */
@RunWith(RobolectricTestRunner.class)
public class MakeSongActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@Test
	public void pickATemplateAndHearIt() {
		MakeSongActivity activity = Robolectric.buildActivity(MakeSongActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.song_lv_hot);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 + 5);
		View row = list.getAdapter().getView(2, null, list);

		row.findViewById(R.id.item_iv_play).performClick();
		TestSupport.waitFor(() -> PlayMediaInstance.getInstance().isPlay());
		row.findViewById(R.id.item_iv_play).performClick();
		assertEquals(false, PlayMediaInstance.getInstance().isPlay());

		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeHotActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("301", next.getStringExtra("id"));
		assertEquals("10", next.getStringExtra("times"));
	}
}
