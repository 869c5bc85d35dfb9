/*
 * Drives MineActivity under Robolectric against the test server, signed in as user 1. It checks
 * that the works, favourites and lyric-sheet tabs open the right screens, and that check mode
 * deletes the chosen items. setUp starts the server, signs in, builds the page for userId 1 and
 * waits until the works tab lists five rows, so every test starts from that loaded state. The
 * delete tests change server data, then confirm the change with a direct call to getmine.php.
 */
package com.jaldavan.wybz.ui;

import static com.jaldavan.wybz.TestSupport.call;
import static com.jaldavan.wybz.ui.UserInfoActivityTest.tab;
import static com.jaldavan.wybz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.TestSupport;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.play.PlayAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的, opened from the menu: my works, favourites and lyric sheets; play, open a sheet, delete chosen items. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
	/**
	 * Rebuilt for each test by setUp; the tests reach its lists through UserInfoActivityTest.tab,
	 * which picks a tab's ListView by index (0 works, 1 favourites, 2 lyric sheets).
	 */
	MineActivity mine;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.signIn("1");
		mine = Robolectric.buildActivity(MineActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		// The works list loads asynchronously, so the tests would see an empty adapter without
		// this wait.
		TestSupport.waitFor(() -> tab(mine, 0).getCount() == 5);
	}

	@Test
	public void playAWorkAndOpenALyricSheet() {
		assertEquals("小音", text(mine, R.id.user_tv_name));
		assertEquals(View.GONE, mine.findViewById(R.id.ll_bottom).getVisibility());
		mine.findViewById(R.id.ll_myfav).performClick();
		// Clicking at position 0 with a null view acts as a tap on the first favourite row.
		tab(mine, 1).performItemClick(null, 0, 0);
		Intent play = shadowOf(mine).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
		// The started player intent carries the tapped row's itemid and "myfav" as its origin
		// string.
		assertEquals(((MusicBean) tab(mine, 1).getAdapter().getItem(0)).getItemid(), play.getStringExtra("id"));
		assertEquals("myfav", play.getStringExtra("from"));
		mine.findViewById(R.id.ll_mylyrics).performClick();
		ListView lyrics = tab(mine, 2);
		assertEquals(3, lyrics.getCount());
		lyrics.performItemClick(null, 0, 0);
		Intent sheet = shadowOf(mine).getNextStartedActivity();
		assertEquals(LyricsdisplayActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals(((LyricBean) lyrics.getAdapter().getItem(0)).getItemid(), sheet.getStringExtra("id"));
		// Lyric sheets pass their origin as the int 1; the default of 0 only appears if the extra
		// is missing.
		assertEquals(1, sheet.getIntExtra("from", 0));
	}

	/** Check mode, a chosen work, the dialog's count; a failed delete is told, a done one reloads the list. */
	@Test
	public void deleteAChosenWork() throws Exception {
		ListView works = tab(mine, 0);
		// The id of row 1 is read before the delete so the server can be checked for its absence
		// afterwards.
		String chosen = ((MusicBean) works.getAdapter().getItem(1)).getItemid();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_select).getVisibility());
		// The first click on this button enters check mode; a row view built after it shows its
		// select icon.
		mine.findViewById(R.id.ll_mine_select).performClick();
		View row = works.getAdapter().getView(1, null, works);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_select).getVisibility());
		// Passing the row view lets the adapter mark that row as chosen.
		works.performItemClick(row, 1, 0);
		// A second click on the same button opens the delete dialog, whose counter reads "(1)" for
		// one chosen work.
		mine.findViewById(R.id.ll_mine_select).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("(1)", ((android.widget.TextView) dialog.findViewById(R.id.tv_del)).getText().toString());
		// Pointing requests at loopback port 1 makes the delete fail, so the network-error toast
		// appears and the dialog stays open for a retry.
		MyHttpClient.BASE_URL = "http://127.0.0.1:1";
		dialog.findViewById(R.id.rl_del).performClick();
		TestSupport.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Once the server is started again, the second tap on the same dialog's delete reaches it.
		TestSupport.startServer();
		dialog.findViewById(R.id.rl_del).performClick();
		// A delete that succeeds reloads the list from 5 rows to 4, closes the dialog and lowers
		// the works counter to "4\n创作".
		TestSupport.waitFor(() -> works.getCount() == 4);
		assertFalse(dialog.isShowing());
		assertEquals("4\n创作", text(mine, R.id.user_tv_cz));
		assertFalse(call("/getmine.php?userid=1").contains("\"itemid\":\"" + chosen + "\""));
		// After the reload, rows no longer show select icons, so check mode has ended.
		assertEquals(View.GONE, works.getAdapter().getView(0, null, works).findViewById(R.id.iv_select).getVisibility());
	}

	/** A favourite and a lyric sheet go the same way, each from its own tab. */
	@Test
	public void deleteAChosenFavouriteAndLyricSheet() throws Exception {
		int[] tabs = {R.id.ll_myfav, R.id.ll_mylyrics};
		// Index i picks the tab button, and i + 1 picks its list: 1 for favourites, 2 for lyric
		// sheets.
		for (int i = 0; i < 2; i++) {
			mine.findViewById(tabs[i]).performClick();
			ListView list = tab(mine, i + 1);
			// The count is read before deleting; each pass then waits for exactly one row fewer.
			int count = list.getCount();
			mine.findViewById(R.id.ll_mine_select).performClick();
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			mine.findViewById(R.id.ll_mine_select).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_del).performClick();
			TestSupport.waitFor(() -> list.getCount() == count - 1);
		}
		// At least one favourite is left on the server, because fovList still starts with an
		// object.
		assertTrue(call("/getmine.php?userid=1").contains("\"fovList\":[{"));
	}
}
