/*
 * Drives the DIY arrangement screen end to end under Robolectric against the test server that
 * setUp starts. open signs in user 1 and starts DiyActivity for arrangement 401. arrange taps OK,
 * then calls getDiyUrl by hand on the interface registered as "Android", because the WebView runs
 * no script; it returns the dialog that call shows. Each test taps one of that dialog's buttons
 * and checks which activity starts next and with what data.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.manager.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * DIY arrangement 401 in the page wybzhtml/index.html: the host runs no JavaScript, so the test answers
 * toMakeSound() as the page does, through the "Android" interface, with parts 411 and 413 at speed 80.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private Dialog arrange(DiyActivity activity) {
		WebView page = (WebView) activity.findViewById(R.id.diy_wv_content);
		activity.findViewById(R.id.diy_iv_ok).performClick();
		// Checking the last loaded URL proves the OK tap asked the page for its sound before the
		// page's reply is played by hand.
		assertEquals("javascript:toMakeSound()", shadowOf(page).getLastLoadedUrl());
		DiyActivity.WebAppInterface android = (DiyActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
		// The base URL comes from the interface itself, so the request reaches the running test
		// server; the part ids and speed go in the query and again as separate arguments.
		android.getDiyUrl(android.getBaseUrl() + "/makediy.php?id=401&ids=411,413&speed=80", "411,413", "80");
		return ShadowDialog.getLatestDialog();
	}

	private DiyActivity open() {
		TestSupport.signIn("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class).putExtra("id", "401");
		DiyActivity activity = Robolectric.buildActivity(DiyActivity.class, intent).setup().get();
		assertEquals("file:///android_asset/wybzhtml/index.html", shadowOf((WebView) activity.findViewById(R.id.diy_wv_content)).getLastLoadedUrl());
		return activity;
	}

	@Test
	public void savedArrangementGoesToTuning() {
		DiyActivity activity = open();
		arrange(activity).findViewById(R.id.make_tv_share).performClick();
		// The next activity starts only after a background request, so the test polls instead of
		// reading the intent at once.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuningActivity.class.getName(), next.getComponent().getClassName());
		// Reading the row back from the local database by the id extra shows the arrangement was
		// stored before tuning opened.
		CzMusicBean saved = new DBManager(activity).selectCzMusicBeanById(next.getStringExtra("id"));
		assertEquals("DIY", saved.getCreatetype());
		assertEquals("411,413", saved.getDiyids());
		// Going to tuning also finishes this screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void singingOverTheArrangementOpensTheRecorder() {
		DiyActivity activity = open();
		arrange(activity).findViewById(R.id.make_tv_sing).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeDiyActivity.class.getName(), next.getComponent().getClassName());
		// The file name joins arrangement 401, speed 80 and parts 411 and 413, with the comma
		// turned into a dash: arr401_80_411-413.wav.
		assertTrue(next.getStringExtra("url").endsWith("/file/arr401_80_411-413.wav"));
		assertEquals("10", next.getStringExtra("times"));
		assertEquals("80", next.getStringExtra("speed"));
	}
}
