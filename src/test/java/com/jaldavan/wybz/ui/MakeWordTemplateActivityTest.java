/*
 * Tests the 12-line lyric template screen, with the LINES table mapping each line to its field.
 * The tests fill the lines, check that the draft survives across instances, confirm into the
 * shared save page with sampleid 1, and check what the server stores. Others cover refusing empty
 * input, the dialog shown before confirming short lines, back handling on an opened sheet, and
 * filling lines from the thesaurus dialog and from MakeWordJcActivity. Helpers from
 * MakeWordSaveActivityTest and LyricsDialogTest are reused, so the editor and the template go
 * through the same save flow.
 */
package com.jaldavan.wybz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.ui.makeword.MakeWordJcActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordSaveActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordTemplateActivity;
import com.jaldavan.wybz.ui.makeword.RhymeActivity;
import com.jaldavan.wybz.ui.widget.dialog.LyricsDialogTest;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 12-line template: length advice, thesaurus, rhymes, import from my sheets, draft and save. */
@RunWith(RobolectricTestRunner.class)
public class MakeWordTemplateActivityTest {
	/**
	 * Index i holds the field for line i + 1, in display order.
	 */
	private static final int[] LINES = {R.id.et_word1, R.id.et_word2, R.id.et_word3, R.id.et_word4, R.id.et_word5, R.id.et_word6,
			R.id.et_word7, R.id.et_word8, R.id.et_word9, R.id.et_word10, R.id.et_word11, R.id.et_word12};

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	private static void set(MakeWordTemplateActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void filledTemplateIsSavedAsTwelveLines() throws Exception {
		ActivityController<MakeWordTemplateActivity> c = Robolectric.buildActivity(MakeWordTemplateActivity.class).setup();
		MakeWordTemplateActivity a = c.get();
		set(a, R.id.et_title, "十二句");
		for (int i = 0; i < 12; i++) set(a, LINES[i], "一二三四五六七八".substring(0, i % 4 == 0 ? 5 : 8));
		c.pause().saveInstanceState(new Bundle()).stop().destroy();
		a = Robolectric.buildActivity(MakeWordTemplateActivity.class).setup().get();
		assertEquals("一二三四五六七八", TestSupport.text(a, R.id.et_word12));

		MakeWordSaveActivity save = MakeWordSaveActivityTest.confirm(a, 1);
		// The save page shows the lines joined with newlines.
		assertTrue(TestSupport.text(save, R.id.tv_lyrics).startsWith("一二三四五\n一二三四五六七八\n"));
		save.findViewById(R.id.rl_right).performClick();
		TestSupport.waitFor(a::isFinishing);
		// The server keeps the lines as a JSON array held in a string, so their quotes arrive
		// escaped inside the response.
		assertTrue(TestSupport.call("/getmylyrics.php?userid=1&page=1").contains("[\\\"一二三四五\\\",\\\"一二三四五六七八\\\""));
	}

	@Test
	public void emptyIsRefusedAndOddLengthsAdvised() {
		MakeWordTemplateActivity a = Robolectric.buildActivity(MakeWordTemplateActivity.class).setup().get();
		set(a, R.id.et_word1, "一句");
		// With no title, confirm only shows a toast and starts nothing.
		a.findViewById(R.id.rl_right).performClick();
		assertEquals("\u6807\u9898\u6216\u8005\u6b4c\u8bcd\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		set(a, R.id.et_title, "短歌");
		// With a title but a two-character line, confirm first shows a dialog instead of starting
		// the save page.
		a.findViewById(R.id.rl_right).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// The dialog's positive button continues on to the save page with sampleid 1.
		MakeWordSaveActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("sampleid", -1));
	}

	@Test
	public void editedSheetAsksOnBackAndSurvivesRecreation() {
		LyricsdisplayBean sheet = new Gson().fromJson("{\"itemid\":\"205\",\"name\":\"十二行\",\"sampleid\":1}", LyricsdisplayBean.class);
		// The sheet's lyrics are a JSON array of 12 copies of one line, the same shape the server
		// stores.
		sheet.setLyrics(new Gson().toJson(Collections.nCopies(12, "一二三四五")));
		Intent open = new Intent().putExtra("lyricsdisplayBean", sheet);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MakeWordTemplateActivity a = Robolectric.buildActivity(MakeWordTemplateActivity.class, open).setup().get();
		// Back on an unchanged sheet closes the screen at once.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());

		ActivityController<MakeWordTemplateActivity> c = Robolectric.buildActivity(MakeWordTemplateActivity.class, open).setup();
		set(c.get(), R.id.et_word2, "改过的一句");
		// After an edit, back keeps the screen open, and recreation then keeps the edit rather
		// than reloading the sheet.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(c.get().isFinishing());
		assertEquals("改过的一句", TestSupport.text(c.recreate().get(), R.id.et_word2));
	}

	@Test
	public void thesaurusRhymesAndImportFillLines() {
		ActivityController<MakeWordTemplateActivity> c = Robolectric.buildActivity(MakeWordTemplateActivity.class).setup();
		MakeWordTemplateActivity a = c.get();
		set(a, R.id.et_word3, "旧句");
		a.findViewById(R.id.et_word3).requestFocus();
		a.findViewById(R.id.ll_thesaurus).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		LyricsDialogTest.waitForTypes(d, 4);
		LyricsDialogTest.tap(d.findViewById(R.id.lyrics_lv_lrc), 1);
		assertEquals("你说爱会一直在", TestSupport.text(a, R.id.et_word3));

		a.findViewById(R.id.ll_rhyme).performClick();
		assertEquals(RhymeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.ll_import).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MakeWordJcActivity.class.getName(), next.getComponent().getClassName());
		// The template is paused and stopped, as it would be behind the import screen, and is
		// restarted after the pick.
		c.pause().saveInstanceState(new Bundle()).stop();
		MakeWordJcActivity jc = Robolectric.buildActivity(MakeWordJcActivity.class, next).setup().get();
		// The loaded sheets sit in the private lyricBeans list, read by reflection so the test can
		// wait for all 3.
		List<LyricBean> sheets = ReflectionHelpers.getField(jc, "lyricBeans");
		TestSupport.waitFor(() -> sheets.size() == 3);
		ListView lv = jc.findViewById(R.id.listview);
		LyricsDialogTest.tap(lv, 1);
		// Tapping row 1 picks that sheet and closes the import screen.
		assertTrue(jc.isFinishing());
		// No result intent is delivered here; the chosen sheet's title and lines appear once the
		// template restarts and resumes.
		c.restart().resume();
		assertEquals("十二行的爱", TestSupport.text(a, R.id.et_title));
		assertEquals("风吹过我的窗", TestSupport.text(a, R.id.et_word1));
		assertEquals("温柔的光", TestSupport.text(a, R.id.et_word12));
	}
}
