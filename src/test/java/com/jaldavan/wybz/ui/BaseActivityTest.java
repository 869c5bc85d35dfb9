package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.ui.makeword.MakeWordActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordTemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseActivity on real screens: @ContentView, @ViewInject and @OnClick of the lyric editor, the
 * title bar of a screen that sets its layout itself, its back button.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	@Test
	public void annotationsMakeTheScreen() {
		Activity editor = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		assertEquals("作词", ((TextView) editor.findViewById(R.id.tv_center)).getText().toString());
		assertEquals("确定", ((TextView) editor.findViewById(R.id.tv_right)).getText().toString());
		editor.findViewById(R.id.ll_template).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(MakeWordTemplateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("userId"));
	}

	@Test
	public void titleBarOfALayoutSetInOnCreate() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_center)).getText().toString());
		assertFalse(settings.isFinishing());
		settings.findViewById(R.id.rl_left).performClick();
		assertTrue(settings.isFinishing());
	}
}
