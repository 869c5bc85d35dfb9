/*
 * Tests the newer lyric editor in the makeword package together with its save page. The editor
 * confirms into MakeWordSaveActivity with a sampleid extra, and the save page posts to the test
 * server and closes both screens. A draft, stored in preferences under local_lyrics0, survives
 * across activity instances until a save succeeds or the user discards it on leaving. The static
 * helpers write, confirm and clickDialog are reused by the template tests.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.makeword.ImportWordActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordSaveActivity;
import com.jaldavan.wybz.ui.makeword.MakeWordTemplateActivity;
import com.jaldavan.wybz.ui.widget.dialog.LyricsDialogTest;
import com.jaldavan.wybz.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 作词 (the newer editor): write, keep the draft, confirm, and save it on the save page. */
@RunWith(RobolectricTestRunner.class)
public class MakeWordSaveActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
	}

	/**
	 * Builds the editor with no intent, so it starts from whatever draft is stored, then
	 * overwrites both fields.
	 */
	static MakeWordActivity write(String title, String lyrics) {
		MakeWordActivity a = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_title)).setText(title);
		((EditText) a.findViewById(R.id.et_word)).setText(lyrics);
		return a;
	}

	/** Confirms on the editor and opens the save page it asks for. */
	static MakeWordSaveActivity confirm(Activity editor, int sampleid) {
		editor.findViewById(R.id.rl_right).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(MakeWordSaveActivity.class.getName(), next.getComponent().getClassName());
		// A default of -1 makes a missing extra fail the check; the free editor sends 0 and the
		// 12-line template sends 1.
		assertEquals(sampleid, next.getIntExtra("sampleid", -1));
		// Builds the save page from the exact intent the editor asked for, since Robolectric only
		// records started intents and does not launch them.
		return Robolectric.buildActivity(MakeWordSaveActivity.class, next).setup().get();
	}

	/**
	 * Clicks the given button of the most recent AlertDialog.
	 */
	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void writeConfirmAndSave() throws Exception {
		MakeWordActivity editor = write("新歌", "第一句\n第二句");
		MakeWordSaveActivity save = confirm(editor, 0);
		assertEquals("新歌", text(save, R.id.tv_title));
		assertEquals("第一句\n第二句", text(save, R.id.tv_lyrics));
		save.findViewById(R.id.rl_right).performClick();
		// A successful save finishes the editor as well as the save page.
		TestSupport.waitFor(() -> editor.isFinishing() && save.isFinishing());
		// Success clears the stored draft to an empty string.
		assertEquals("", PreferencesUtils.getString("local_lyrics0", save));
		assertTrue(TestSupport.call("/getmylyrics.php?userid=1&page=1").contains("第一句\\n第二句"));
	}

	@Test
	public void confirmNeedsTitleAndLyrics() {
		// Empty lyrics block confirming, so no save page is requested.
		MakeWordActivity editor = write("新歌", "");
		editor.findViewById(R.id.rl_right).performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void refusedOrFailedSaveKeepsTheDraft() {
		// The editor lets a title of one space through to the save page, and the save page refuses
		// it.
		MakeWordSaveActivity save = confirm(write(" ", "歌词"), 0);
		save.findViewById(R.id.rl_right).performClick();
		TestSupport.waitFor(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// Next, an unreachable server gives a different toast; in both cases the page stays open
		// and the draft survives.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		save.findViewById(R.id.rl_right).performClick();
		TestSupport.waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(save.isFinishing());
		assertTrue(PreferencesUtils.getString("local_lyrics0", save).contains("歌词"));
	}

	@Test
	public void draftSurvivesLeavingUntilDiscarded() {
		ActivityController<MakeWordActivity> c = Robolectric.buildActivity(MakeWordActivity.class).setup();
		((EditText) c.get().findViewById(R.id.et_title)).setText("草稿");
		// The next editor is built without this bundle, so the title it shows comes from the
		// stored draft, not from instance state.
		c.pause().saveInstanceState(new Bundle()).stop().destroy();
		MakeWordActivity a = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		assertEquals("草稿", text(a, R.id.et_title));

		((EditText) a.findViewById(R.id.et_word)).setText("一句");
		a.findViewById(R.id.rl_left).performClick();
		// Confirming on leave keeps the draft, so the next editor shows the lyrics.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(MakeWordActivity.class).setup().get();
		assertEquals("一句", text(a, R.id.et_word));

		a.findViewById(R.id.rl_left).performClick();
		// The negative button discards the draft, so a fresh editor starts empty.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", text(Robolectric.buildActivity(MakeWordActivity.class).setup().get(), R.id.et_title));
	}

	@Test
	public void openedSheetKeepsItsEditsWhenRecreated() {
		LyricsdisplayBean sheet = new Gson().fromJson("{\"itemid\":\"201\",\"name\":\"写给夏天\",\"lyrics\":\"夏天的风\"}", LyricsdisplayBean.class);
		ActivityController<MakeWordActivity> c = Robolectric.buildActivity(MakeWordActivity.class,
				new Intent().putExtra("lyricsdisplayBean", sheet)).setup();
		((EditText) c.get().findViewById(R.id.et_word)).setText("秋天的风");
		// recreate() goes through saved state, and the edited lyrics win over the sheet extra that
		// is reloaded with the same intent.
		assertEquals("秋天的风", text(c.recreate().get(), R.id.et_word));
	}

	@Test
	public void rowsOpenThesaurusMySheetsAndTemplate() {
		MakeWordActivity a = write("", "");
		a.findViewById(R.id.ll_thesaurus).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Waits until the thesaurus dialog has loaded its 4 categories before tapping the first
		// lyric line.
		LyricsDialogTest.waitForTypes(d, 4);
		LyricsDialogTest.tap(d.findViewById(R.id.lyrics_lv_lrc), 0);
		// The chosen line is inserted into the empty lyrics field with a trailing newline.
		assertEquals("我把爱写成歌\n", text(a, R.id.et_word));
		a.findViewById(R.id.ll_import).performClick();
		assertEquals(ImportWordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ll_template).performClick();
		Intent template = shadowOf(a).getNextStartedActivity();
		assertEquals(MakeWordTemplateActivity.class.getName(), template.getComponent().getClassName());
		// it starts empty, and again the next time
		for (int i = 0; i < 2; i++)
			assertEquals("", text(Robolectric.buildActivity(MakeWordTemplateActivity.class, template).setup().get(), R.id.et_title));
	}
}
