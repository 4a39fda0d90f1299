package com.jd.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Table Friends: the forwarded friends. FriendDao reads its columns by
 * position, so id, nick, mmId stay the first three.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "onekey.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Friends (id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT NOT NULL,"
                + " mmId TEXT NOT NULL, Status INTEGER NOT NULL DEFAULT 1, Prefix TEXT, IfPre INTEGER NOT NULL DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
