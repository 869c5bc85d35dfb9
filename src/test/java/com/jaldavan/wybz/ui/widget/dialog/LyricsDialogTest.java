/*
 * Robolectric tests for the lyric dialogs, run against the local server that setUp starts before
 * every test. Each test opens a dialog the way a user would: through MakeWordActivity's
 * word_layout_show view, by constructing it directly, or through NewLyricsDialog's search view.
 * The newest dialog is fetched with ShadowDialog.getLatestDialog. Before any row is read or
 * tapped, waitForTypes or TestSupport.waitFor polls until the list reaches the expected count.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MakeWordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lyric dialogs: the thesaurus (categories, search, pick a line) and my saved sheets. */
@RunWith(RobolectricTestRunner.class)
public class LyricsDialogTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts with the server reachable.
		TestSupport.startServer();
	}

	/** Taps a row as a user does. */
	public static void tap(AdapterView<?> list, int position) {
		// getView builds a fresh row from the adapter, and the position doubles as the row id.
		// performItemClick then runs the list's OnItemClickListener as a touch would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	public static String line(Dialog thesaurus, int position) {
		// Reads a row of the thesaurus's line list; the cast assumes the adapter's items are
		// Strings.
		return (String) ((AdapterView<?>) thesaurus.findViewById(R.id.lyrics_lv_lrc)).getItemAtPosition(position);
	}

	/** Waits for the thesaurus to show n categories. */
	public static void waitForTypes(Dialog thesaurus, int n) {
		AdapterView<?> types = thesaurus.findViewById(R.id.lyrics_hlv_type);
		// Waits for an exact count, so a list that settles on a different number never satisfies
		// it.
		TestSupport.waitFor(() -> types.getAdapter().getCount() == n);
	}

	@Test
	public void thesaurusPicksLinesByCategoryAndKeyword() {
		Activity a = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		EditText content = a.findViewById(R.id.word_et_content);
		a.findViewById(R.id.word_layout_show).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		waitForTypes(d, 4);
		AdapterView<?> lines = d.findViewById(R.id.lyrics_lv_lrc);
		assertEquals("我把爱写成歌", line(d, 0));
		// Choosing the second category swaps the line list for that category's three lines.
		tap(d.findViewById(R.id.lyrics_hlv_type), 1);
		assertEquals(3, lines.getAdapter().getCount());
		// Tapping rows 0 and then 2 appends each line, plus a newline, to the editor in tap order.
		tap(lines, 0);
		tap(lines, 2);
		assertEquals("奔跑在夏天的操场\n我们笑着说再见\n", content.getText().toString());

		// A fresh editor opens a fresh dialog, so the keyword search starts from the full
		// four-category list.
		Activity secondEditor = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		secondEditor.findViewById(R.id.word_layout_show).performClick();
		d = ShadowDialog.getLatestDialog();
		waitForTypes(d, 4);
		EditText keyword = d.findViewById(R.id.lyrics_et_keyword);
		keyword.setText("远");
		// rl_send submits the keyword, and the category list narrows to the two that match.
		d.findViewById(R.id.rl_send).performClick();
		waitForTypes(d, 2);
		assertEquals("青春是一场远行", line(d, 0));
		// Clearing the keyword, without pressing send, brings back all four categories.
		keyword.setText("");
		waitForTypes(d, 4);
	}

	@Test
	public void thesaurusShowsTheLastListWhenOffline() {
		Activity a = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		a.findViewById(R.id.word_layout_show).performClick();
		waitForTypes(ShadowDialog.getLatestDialog(), 4);
		// Nothing listens on port 1 of the loopback address, so the next dialog's request fails.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		Dialog again = new LyricsDialog(a, null);
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我把爱写成歌", line(again, 0));
	}

	@Test
	public void mySheetHandsItsTitleAndLinesOver() {
		// Makes user 1 current; the dialog lists that user's saved sheets.
		TestSupport.signIn("1");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyLyricsDialog d = new MyLyricsDialog(a);
		String[] got = new String[2];
		// A lambda can only capture effectively final locals, so the array carries out what the
		// listener receives.
		d.setIMyLyricsDialogListener((title, lyrics) -> { got[0] = title; got[1] = lyrics; });
		d.show();
		AdapterView<?> list = d.findViewById(R.id.lyrics_lv_content);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// Sheets are found by title rather than by position, since only the count of three is
		// fixed.
		for (int i = 0; i < 3; i++)
			if ("十二行的爱".equals(((com.jaldavan.wybz.bean.LyricBean) list.getItemAtPosition(i)).getTitle())) tap(list, i);
		assertEquals("十二行的爱", got[0]);
		// The lyrics arrive as one string with every line ending in a newline; only the first two
		// lines and the last are checked.
		assertEquals(true, got[1].startsWith("风吹过我的窗\n我把爱写成歌\n") && got[1].endsWith("温柔的光\n"));
		// Picking a sheet also closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void newLyricsSearchWritesIntoItsLyrics() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NewLyricsDialog d = new NewLyricsDialog(a);
		d.show();
		// Empty lyrics, so the picked line becomes the whole text.
		d.setData("标题", "");
		d.findViewById(R.id.make_tv_ml_search).performClick();
		Dialog thesaurus = ShadowDialog.getLatestDialog();
		waitForTypes(thesaurus, 4);
		tap(thesaurus.findViewById(R.id.lyrics_lv_lrc), 0);
		// The title is untouched, and the tapped line, with its newline, becomes the lyrics.
		assertEquals("标题", d.getTitleText());
		assertEquals("我把爱写成歌\n", d.getLyricsText());
	}
}
