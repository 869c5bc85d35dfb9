/*
 * Robolectric test that SettingActivity, built through its full start-up, shows 设置 in the title
 * bar and finishes when its left title-bar button is clicked.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseActivity on a real screen: the title bar of a screen that sets its layout itself, its back button.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void titleBarOfALayoutSetInOnCreate() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_center)).getText().toString());
		// isFinishing is false before the click, so finishing afterwards comes from the back
		// button.
		assertFalse(settings.isFinishing());
		settings.findViewById(R.id.rl_left).performClick();
		assertTrue(settings.isFinishing());
	}
}
