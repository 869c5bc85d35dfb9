/*
 * Covers the older lyric editor in this package, a different class from the makeword editor of the
 * same simple name. A signed-in user saves a new sheet and then edits sheet 201, and the saved
 * text is checked by calling the test server's lyric endpoints directly. The other tests cover a
 * blank title, a signed-out user, the read-only mode set by the editStatus extra, and a failed
 * request.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

/** 写词 from home's 作词: write a title and lyrics and save them as the signed-in user's sheet. */
@RunWith(RobolectricTestRunner.class)
public class MakeWordActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Fills both fields and taps save; the caller decides what to wait for, since saving is
	 * asynchronous while refusals happen at once.
	 */
	private static MakeWordActivity write(Intent intent, String title, String lyrics) {
		MakeWordActivity a = Robolectric.buildActivity(MakeWordActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.word_et_title)).setText(title);
		((EditText) a.findViewById(R.id.word_et_content)).setText(lyrics);
		a.findViewById(R.id.tv_right).performClick();
		return a;
	}

	@Test
	public void savesNewSheetAndEditsAnOldOne() throws Exception {
		TestSupport.signIn("1");
		MakeWordActivity a = write(new Intent(), "新的歌", "第一句\n第二句");
		// The editor finishes only after a successful save, so finishing is the signal to check
		// the toast and the server.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The server answers in JSON, so the saved newline appears escaped as backslash-n.
		assertTrue(TestSupport.call("/getmylyrics.php?userid=1&page=1").contains("第一句\\n第二句"));

		// The id extra makes this an edit of sheet 201 rather than a new sheet, and its content
		// extra fills the lyrics field.
		Intent edit = new Intent().putExtra("id", "201").putExtra("title", "写给夏天").putExtra("content", "夏天的风吹过");
		a = Robolectric.buildActivity(MakeWordActivity.class, edit).setup().get();
		assertEquals("夏天的风吹过", ((EditText) a.findViewById(R.id.word_et_content)).getText().toString());
		((EditText) a.findViewById(R.id.word_et_title)).setText("写给秋天");
		a.findViewById(R.id.tv_right).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertTrue(TestSupport.call("/getlyricsdisplay.php?id=201&userid=1").contains("写给秋天"));
	}

	@Test
	public void emptyTitleOrNoUserSendsNothing() throws Exception {
		TestSupport.signIn("1");
		// A title made only of spaces counts as empty.
		MakeWordActivity a = write(new Intent(), "  ", "歌词");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Clearing the stored user info signs the user out for the next save.
		PreferencesUtils.saveUserInfo(a, null);
		int toasts = ShadowToast.shownToastCount();
		a = write(new Intent(), "标题", "歌词");
		// The pause gives any request time to start; no new toast and an editor still open show
		// that nothing was sent or reported.
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void readOnlySheetHidesSave() {
		Intent show = new Intent().putExtra("title", "写给夏天").putExtra("editStatus", false);
		MakeWordActivity a = Robolectric.buildActivity(MakeWordActivity.class, show).setup().get();
		assertFalse(a.findViewById(R.id.word_et_title).isEnabled());
		assertFalse(a.findViewById(R.id.tv_right).isShown());
	}

	@Test
	public void failedSaveKeepsTheEditorOpen() {
		TestSupport.signIn("1");
		// Points the client at a local port the test expects to fail, so the failure toast shows
		// and the editor stays open.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		MakeWordActivity a = write(new Intent(), "标题", "歌词");
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
