package com.nortavex.ganja2music.assist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: tbl_playlist (saved playlist, one JSON bean per row keyed by _id) and
 * tbl_notifications (ids of notifications already shown).
 */
public class DbManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ganja2music.db";
    public static final int DATABASE_VERSION = 1;

    public DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLS.CREATE_TABLE_PLAYLIST);
        db.execSQL(SQLS.CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQLS.DROP_TABLE_PLAYLIST);
        db.execSQL(SQLS.DROP_TABLE_NOTIFICATIONS);
        onCreate(db);
    }
}
