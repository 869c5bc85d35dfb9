/*
 * TuningActivity1 tunes draft 777 and publishes it in one request, then starts ShareActivity with
 * the draft id and a mix URL on the test server. Save first checks for a cover and refuses without
 * one. The cover arrives through onActivityResult with request code 1. The started intent is then
 * used to build a real ShareActivity, which must open in its published state.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 调音 and publish in one request: the take is mixed with template 301 at the levels in json_package. */
@RunWith(RobolectricTestRunner.class)
public class TuningActivity1Test {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	@Test
	public void tuneAndPublishInOneRequestThenShare() {
		TestSupport.draft("777", "tag_record_out");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuningActivity1.class).putExtra("czId", "777").putExtra("id", "301");
		TuningActivity1 activity = Robolectric.buildActivity(TuningActivity1.class, intent).setup().get();
		SlideButton effect = (SlideButton) activity.findViewById(R.id.slideBtn_id);
		effect.setChecked(true); // the effect switch is the one Save reads
		activity.findViewById(R.id.tuning_tv_save).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		// The private chosen field keeps the switch state read by Save, so it is already true even
		// though that Save was refused.
		assertTrue(ReflectionHelpers.getField(activity, "chosen"));
		effect.setChecked(false);

		activity.onActivityResult(1, Activity.RESULT_OK, TestSupport.cover());
		activity.findViewById(R.id.tuning_tv_save).performClick();
		// Publishing answers asynchronously, so the start of the share screen is awaited.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("777", next.getStringExtra("czId"));
		// The mix is served by the test server under /file/mix.
		assertTrue(next.getStringExtra("url").startsWith(MyHttpClient.BASE_URL + "/file/mix"));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		// The share screen opened from this intent shows the title 晚风里.
		assertEquals("晚风里", ((TextView) share.findViewById(R.id.share_tv_title)).getText().toString());
		// published already: the right-hand button goes home instead of publishing again
		share.findViewById(R.id.tv_right).performClick();
		// Here the button leads to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}
}
