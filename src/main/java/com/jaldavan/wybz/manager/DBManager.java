/*
 * Stores and reads the local works in the SQLite table music_cz through SealookDBHelper. An insert
 * maps each bean getter to the column of the same name. Every read goes through select, which
 * turns each row of one query into a new bean, sorted by createtime descending. Each call asks the
 * helper for the database again; the class keeps no database or cursor open between calls.
 */
package com.jaldavan.wybz.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldavan.wybz.bean.CzMusicBean;
import com.jaldavan.wybz.dao.SealookDBHelper;

import java.util.ArrayList;

/**
 * The local works (table music_cz).
 */
public class DBManager {

    private final SealookDBHelper helper;

    public DBManager(Context context) {
        helper = new SealookDBHelper(context);
    }

    /** False when it cannot be stored, e.g. its id is taken. */
    public boolean insertCzMusicBean(CzMusicBean cb) {
        ContentValues values = new ContentValues();
        values.put("id", cb.getId());
        values.put("title", cb.getTitle());
        values.put("lyrics", cb.getLyrics());
        values.put("createtype", cb.getCreatetype());
        values.put("hotid", cb.getHotid());
        values.put("diyids", cb.getDiyids());
        values.put("speed", cb.getSpeed());
        values.put("useheadset", cb.getUseheadset());
        values.put("playurl", cb.getPlayurl());
        values.put("times", cb.getTimes());
        values.put("json", cb.getJson());
        values.put("recordsize", cb.getRecordSize());
        values.put("createtime", cb.getCreatetime());
        // SQLiteDatabase.insert reports a row it could not add as -1 rather than throwing, and
        // this comparison turns that into the boolean.
        return helper.getWritableDatabase().insert("music_cz", null, values) != -1;
    }

    /** The local works, newest first. */
    public ArrayList<CzMusicBean> selectCzMusicBean() {
        return select(null, null);
    }

    /** The work, or null. */
    public CzMusicBean selectCzMusicBeanById(String id) {
        ArrayList<CzMusicBean> list = select("id = ?", new String[]{String.valueOf(id)});
        // If several rows shared an id, the one with the newest createtime would be returned,
        // because select sorts descending.
        return list.isEmpty() ? null : list.get(0);
    }

    public void delCzMusicBean(String id) {
        // Deleting an id that has no row changes nothing and raises no error.
        helper.getWritableDatabase().delete("music_cz", "id = ?", new String[]{id});
    }

    private ArrayList<CzMusicBean> select(String where, String[] args) {
        ArrayList<CzMusicBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null where and null args select every row. Null columns read them all, which the
        // getColumnIndex calls below rely on.
        Cursor c = db.query("music_cz", null, where, args, null, null, "createtime DESC");
        while (c.moveToNext()) {
            CzMusicBean cb = new CzMusicBean();
            cb.setId(c.getString(c.getColumnIndex("id")));
            cb.setTitle(c.getString(c.getColumnIndex("title")));
            cb.setLyrics(c.getString(c.getColumnIndex("lyrics")));
            cb.setCreatetype(c.getString(c.getColumnIndex("createtype")));
            cb.setHotid(c.getString(c.getColumnIndex("hotid")));
            cb.setDiyids(c.getString(c.getColumnIndex("diyids")));
            cb.setSpeed(c.getString(c.getColumnIndex("speed")));
            cb.setUseheadset(c.getString(c.getColumnIndex("useheadset")));
            cb.setPlayurl(c.getString(c.getColumnIndex("playurl")));
            cb.setTimes(c.getString(c.getColumnIndex("times")));
            cb.setJson(c.getString(c.getColumnIndex("json")));
            cb.setRecordSize(c.getString(c.getColumnIndex("recordsize")));
            cb.setCreatetime(c.getString(c.getColumnIndex("createtime")));
            list.add(cb);
        }
        // The cursor is closed only after every row has been copied into a bean, so the returned
        // list stays usable.
        c.close();
        return list;
    }
}
