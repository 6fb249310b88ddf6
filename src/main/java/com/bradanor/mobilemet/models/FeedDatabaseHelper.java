package com.bradanor.mobilemet.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite store behind FeedProvider: one row per configured feed (its conditional-GET state)
 * and the items of each feed. An item seen again (same feed and guid) is ignored on insert.
 */
public class FeedDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "feeds.db";
    private static final int DATABASE_VERSION = 1;

    public FeedDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY, url TEXT, modified TEXT, etag TEXT)");
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, feed INTEGER, title TEXT, description TEXT,"
                + " content TEXT, date TEXT, author TEXT, guid TEXT, category TEXT, url TEXT, url_mimetype TEXT,"
                + " icon TEXT, UNIQUE (feed, guid) ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS items");
        db.execSQL("DROP TABLE IF EXISTS feeds");
        onCreate(db);
    }

    public void clearTables(SQLiteDatabase db) {
        db.delete("items", null, null);
        db.delete("feeds", null, null);
    }
}
