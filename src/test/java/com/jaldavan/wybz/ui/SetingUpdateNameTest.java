/*
 * Runs one name-change flow against both SetingUpdateName activities, in ui and in ui.setting,
 * which share their layout ids. open passes the current name in the "name" extra, which prefills
 * the field. save types a name, taps the save button and waits for the given toast. A success
 * finishes with RESULT_OK and a true "success" extra, updates the stored user info and shows on
 * the server through getmine.php. A failed request keeps the old name.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 修改昵称 (SetingUpdateName in ui and in ui.setting): a blank name is refused, a new one is kept. */
@RunWith(RobolectricTestRunner.class)
public class SetingUpdateNameTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	private static Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", "小音");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void save(Activity a, String name, String toast) {
		((EditText) a.findViewById(R.id.seting_update)).setText(name);
		a.findViewById(R.id.seting_pass).performClick();
		// The update answers asynchronously, so the toast is polled for rather than read at once.
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changesTheName() throws Exception {
		Class[] screens = {SetingUpdateName.class, com.jaldavan.wybz.ui.setting.SetingUpdateName.class};
		for (int i = 0; i < screens.length; i++) {
			Activity a = open(screens[i]);
			assertEquals("小音", ((EditText) a.findViewById(R.id.seting_update)).getText().toString());
			// The test compares the whole toast with equals, so a blank name must produce the
			// toast text 昵称.
			save(a, "  ", "昵称");
			// Appending the loop index gives each screen a new name, so the server check cannot
			// pass on the value set in the previous pass.
			save(a, "新名字" + i, "更新昵称成功");
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("success", false));
			assertEquals("新名字" + i, PreferencesUtils.getUserInfo(a).getName());
			// Reading the profile straight from the test server confirms the name was sent, not
			// only saved locally.
			assertTrue(TestSupport.call("/getmine.php?userid=1").contains("新名字" + i));
		}
	}

	@Test
	public void failedRequestKeepsTheName() {
		Activity a = open(SetingUpdateName.class);
		// Redirected after open, so only the save request fails.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		save(a, "别的名字", "更新昵称失败");
		assertFalse(a.isFinishing());
		// The stored name changes only after the server accepts it, so 小音 survives the failure.
		assertEquals("小音", PreferencesUtils.getUserInfo(a).getName());
	}
}
