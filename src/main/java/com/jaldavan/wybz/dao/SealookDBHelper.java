/*
 * SQLite helper for the database wybz_db at version 1. It holds one table, music_cz, whose columns
 * are all TEXT, with id as the primary key.
 */
package com.jaldavan.wybz.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SealookDBHelper extends SQLiteOpenHelper {

    public SealookDBHelper(Context context) {
        super(context, "wybz_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music_cz (id TEXT PRIMARY KEY, title TEXT, lyrics TEXT, createtype TEXT, hotid TEXT, diyids TEXT, speed TEXT, useheadset TEXT, playurl TEXT, times TEXT, json TEXT, recordsize TEXT,createtime TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops music_cz and builds it again empty, so every stored row is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS music_cz;");
        onCreate(db);
    }

}
