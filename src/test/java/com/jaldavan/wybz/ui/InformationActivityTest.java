/*
 * Tests both message hubs, the one in ui and the one in ui.message, for user 1 signed in by setUp.
 * read taps a hub row and checks which list it starts. Given a badge field name, it also builds
 * that list so the list marks its messages read, then polls until the hub hides that badge. The
 * flat hub must send a HideMsg broadcast once all three lists are read; the message hub must post
 * Event.HideMsgNumEvent, which onEvent records while the test is registered. Badges are private
 * view fields read by reflection and stay null if the status request fails.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 消息 (both hubs): unread badges; each row opens its list; a list once read clears its badge, all read the menu's. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	/**
	 * Set only by onEvent, so it turns true only when the hub posts the event while this test is
	 * registered.
	 */
	private boolean allRead;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	/**
	 * This EventBus finds subscriber methods by the public onEvent name and the event type.
	 */
	public void onEvent(Event.HideMsgNumEvent event) {
		allRead = true;
	}

	private static boolean shown(Activity hub, String badge) {
		return ((View) ReflectionHelpers.getField(hub, badge)).getVisibility() == View.VISIBLE;
	}

	/** Taps a row, checks the list it opens and opens that list, which reads it. */
	private static Intent read(Activity hub, int row, Class<? extends Activity> list, String badge) {
		hub.findViewById(row).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(list.getName(), next.getComponent().getClassName());
		// A null badge marks a row without a badge; the list is not built and the intent is
		// returned as is.
		if (badge == null) return next;
		Robolectric.buildActivity(list, next).setup();
		TestSupport.waitFor(() -> !shown(hub, badge));
		return next;
	}

	private static void badgesShowTheUnreadCounts(Activity hub) {
		// The badge fields are set once the status answer arrives, so the test polls badge3; the
		// first two then show counts of 3, and the third is checked only for being visible.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(hub, "badge3") != null);
		assertEquals("3", ((TextView) ReflectionHelpers.getField(hub, "badge1")).getText().toString());
		assertEquals("3", ((TextView) ReflectionHelpers.getField(hub, "badge2")).getText().toString());
		assertTrue(shown(hub, "badge3"));
	}

	private static boolean hideMsgSent() {
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("HideMsg".equals(broadcast.getAction())) return true;
		return false;
	}

	@Test
	public void flatHubClearsBadgesAndTheMenuBadge() throws Exception {
		Activity hub = Robolectric.buildActivity(InformationActivity.class).setup().get();
		badgesShowTheUnreadCounts(hub);
		read(hub, R.id.in_comment, com.jaldavan.wybz.ui.message.InforCommentActivity.class, "badge1");
		read(hub, R.id.in_zambia, ZambiaActivity.class, "badge2");
		// With two of the three lists read, the menu badge is still needed, so no HideMsg yet.
		assertFalse(hideMsgSent());
		read(hub, R.id.in_collection, CollectionActivity.class, "badge3");
		assertTrue(hideMsgSent());
		assertEquals("1", read(hub, R.id.in_message, SystemActivity.class, null).getStringExtra("userId"));
		// After reading, the server reports zero for all three counts.
		assertTrue(TestSupport.call("/getmessagestatus.php?userid=1").contains("\"commentnum\":0,\"zannum\":0,\"fovnum\":0"));
	}

	@Test
	public void messageHubClearsBadgesAndPostsAllRead() {
		EventBus.getDefault().register(this);
		Activity hub = Robolectric.buildActivity(com.jaldavan.wybz.ui.message.InformationActivity.class).setup().get();
		badgesShowTheUnreadCounts(hub);
		read(hub, R.id.in_comment, com.jaldavan.wybz.ui.message.InforCommentActivity.class, "badge1");
		read(hub, R.id.in_zambia, com.jaldavan.wybz.ui.message.ZambiaActivity.class, "badge2");
		assertFalse(allRead);
		read(hub, R.id.in_collection, com.jaldavan.wybz.ui.message.CollectionActivity.class, "badge3");
		// The event was posted while the third list was read, so unregistering before the check
		// loses nothing.
		EventBus.getDefault().unregister(this);
		assertTrue(allRead);
		read(hub, R.id.in_message, com.jaldavan.wybz.ui.message.SystemActivity.class, null);
	}

	@Test
	public void failedRequestShowsNoBadge() {
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Activity hub = Robolectric.buildActivity(InformationActivity.class).setup().get();
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// When the request fails no badge view is assigned, and the failure toast shows.
		assertEquals(null, ReflectionHelpers.getField(hub, "badge1"));
	}
}
