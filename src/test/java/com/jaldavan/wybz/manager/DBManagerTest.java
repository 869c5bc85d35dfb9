/*
 * Robolectric tests of DBManager over the app's SQLite database: work builds a CzMusicBean with
 * fixed fields, roundTrip inserts, lists, finds and deletes works, and the second test runs
 * SealookDBHelper.onUpgrade and checks that inserting still works.
 */
package com.jaldavan.wybz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.dao.SealookDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local works: saved, listed newest first, found by id, deleted; an id is kept once. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static CzMusicBean work(String id, String title) {
		CzMusicBean cb = new CzMusicBean();
		cb.setId(id);
		cb.setTitle(title);
		cb.setHotid("3");
		cb.setUseheadset("tag_record_in");
		cb.setRecordSize("80");
		// createtime is set to the id, so the work with the larger id is the newer one.
		cb.setCreatetime(id);
		return cb;
	}

	@Test
	public void roundTrip() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		assertTrue(db.insertCzMusicBean(work("1000", "旧歌")));
		// A title with a single quote checks the value is stored exactly as given.
		assertTrue(db.insertCzMusicBean(work("2000", "新'歌")));
		// A second insert with id 2000 must return false.
		assertFalse(db.insertCzMusicBean(work("2000", "又一首")));
		// Newest first: createtime 2000 comes before 1000.
		assertEquals("新'歌", db.selectCzMusicBean().get(0).getTitle());
		CzMusicBean cb = db.selectCzMusicBeanById("1000");
		assertEquals("旧歌", cb.getTitle());
		assertEquals("3", cb.getHotid());
		assertEquals("tag_record_in", cb.getUseheadset());
		assertEquals("80", cb.getRecordSize());
		// After deleting 1000, the lookup returns null and one work is left.
		db.delCzMusicBean("1000");
		assertNull(db.selectCzMusicBeanById("1000"));
		assertEquals(1, db.selectCzMusicBean().size());
	}

	@Test
	public void anUpgradeMakesTheTableAgain() {
		SealookDBHelper helper = new SealookDBHelper(RuntimeEnvironment.getApplication());
		// Upgrades the open database from version 1 to 2; an insert afterwards must still succeed.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertTrue(new DBManager(RuntimeEnvironment.getApplication()).insertCzMusicBean(work("1000", "旧歌")));
	}
}
