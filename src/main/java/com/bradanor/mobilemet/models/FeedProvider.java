/*
 * Exposes two SQLite tables, feeds and items, through the ContentProvider interface. Each data
 * method maps the URI through the shared matcher to a table name (code 1 is feeds, code 2 is
 * items), runs the operation on the database from the helper created in onCreate, and then signals
 * CONTENT_OBSERVER_URI. Query registers that same URI on every cursor it returns, so a write to
 * either table signals every open cursor. onCreate must run before any other method, because all
 * of them use the helper. Unmatched URIs make the methods return 0 or null.
 */
package com.bradanor.mobilemet.models;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

/**
 * Content provider for cached feeds and their items,
 * including the modified time and etag of each feed.
 *
 */
public class FeedProvider extends ContentProvider {

    /**
     * Shared by every data method; codes 1 and 2 are registered in the static block and switched
     * on as literals, so a new table needs a new case in each switch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Single notification URI for both tables, used by every write and by every query cursor; it
     * differs from Feeds.CONTENT_URI and Items.CONTENT_URI.
     */
    public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://com.localnews8.weatherapp.feedprovider");

    static {
        // With NO_MATCH as the root code, an unregistered path matches -1 and falls into the
        // NO_MATCH cases.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.localnews8.weatherapp.feedprovider", "feeds", 1);
        uriMatcher.addURI("com.localnews8.weatherapp.feedprovider", "items", 2);
    }

    /**
     * Assigned in onCreate and null before it.
     */
    private FeedDatabaseHelper databaseHelper;

    /**
     * Inserts every value set into the matched table inside one transaction. SQLiteDatabase.insert
     * returns -1 on failure rather than throwing, so a rejected row is not counted and the rest
     * still commit; for example, 10 value sets with 2 rejected give count 8. A thrown SQLException
     * skips setTransactionSuccessful, so endTransaction rolls the batch back.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {

        String entity;
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                entity = "feeds";
                break;
            case 2:
                entity = "items";
                break;
            // Unknown URIs insert nothing, send no notification and return 0.
            case UriMatcher.NO_MATCH:
                return 0;
            default:
                return 0;
        }

        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            for (ContentValues values : valuesArray) {
                if (db.insert(entity, null, values) != -1) {
                    count++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // failed inserts are ignored; the count reports what was stored
        } finally {
            // In finally, so the transaction always ends; it commits only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
        Log.d("FeedProvider", String.format(Locale.US, "bulkInsert %d / %d records", count, valuesArray.length));

        // Observers are signalled only when at least one row was inserted.
        if (count > 0)
            getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);

        return count;
    }

    /**
     * Delegates clearing to the helper, and unlike the other writes it sends no change
     * notification.
     */
    public void clearDatabase() {
        databaseHelper.clearTables(databaseHelper.getWritableDatabase());
    }

    /**
     * Deletes from the matched table with the caller's selection. The notification below is sent
     * even when nothing was deleted or the URI did not match.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int countDeleted = 0;
        switch (match){
            case 1:
                countDeleted = this.databaseHelper.getWritableDatabase().delete("feeds", selection, selectionArgs);
                break;
            case 2:
                countDeleted = this.databaseHelper.getWritableDatabase().delete("items", selection, selectionArgs);
                break;
            case UriMatcher.NO_MATCH:
                break;
            default:
                break;
        }

        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return countDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the table's content URI with the new row id appended; for example, row id 5 in items
     * gives the items URI ending in /5. A failed insert returns -1, so the URI ends in /-1 and no
     * notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        Uri _uri;
        switch (match){
            case 1:
                long rowID = this.databaseHelper.getWritableDatabase().insert("feeds", null, values);
                _uri = ContentUris.withAppendedId(Feeds.CONTENT_URI, rowID);
                if(rowID > 0){
                    getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
                }
                return _uri;
            case 2:
                long itemRowID = this.databaseHelper.getWritableDatabase().insert("items", null, values);
                _uri = ContentUris.withAppendedId(Items.CONTENT_URI, itemRowID);
                if(itemRowID > 0){
                    getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
                }
                return _uri;
            case UriMatcher.NO_MATCH:
                return null;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper here; returning true reports to the platform that the provider
        // loaded.
        this.databaseHelper = new FeedDatabaseHelper(this.getContext());
        return true;
    }

    /**
     * Queries the matched table with no grouping or having clause, then registers
     * CONTENT_OBSERVER_URI on the cursor, so notifications from any write reach it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        int match = uriMatcher.match(uri);
        switch (match){
            case 1:
                sqLiteQueryBuilder.setTables("feeds");
                break;
            case 2:
                sqLiteQueryBuilder.setTables("items");
                break;
            case UriMatcher.NO_MATCH:
                return null;
            default:
                return null;
        }

        SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
        Cursor c = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_OBSERVER_URI);
        return c;
    }

    /**
     * Updates the matched table; like delete, it notifies even when no rows changed or the URI did
     * not match.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int affectedRecords = 0;
        switch (match){
            case 1:
                affectedRecords = this.databaseHelper.getWritableDatabase().update("feeds", values, selection, selectionArgs);
                break;
            case 2:
                affectedRecords = this.databaseHelper.getWritableDatabase().update("items", values, selection, selectionArgs);
                break;
            case UriMatcher.NO_MATCH:
                break;
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return affectedRecords;
    }

    /**
     * Table definition for the feeds in the feed database
     *
     */
    public static class Feeds {
        /**
         * Its path is matched as code 1, and insert appends new feed row ids to it.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.localnews8.weatherapp.feedprovider/feeds");
        public static final String _ID = "_id";
        public static final String URL = "url";
        public static final String MODIFIED = "modified";
        public static final String ETAG = "etag";
    }

    /**
     * Column names for the items table; CONTENT_URI's path is matched as code 2 and is the base
     * for item URIs returned by insert.
     */
    public static class Items {
        public static final Uri CONTENT_URI = Uri.parse("content://com.localnews8.weatherapp.feedprovider/items");
        public static final String _ID = "_id";
        public static final String FEED = "feed";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String CONTENT = "content";
        public static final String DATE = "date";
        public static final String AUTHOR = "author";
        public static final String GUID = "guid";
        public static final String CATEGORY = "category";
        public static final String URL = "url";
        public static final String URL_MIMETYPE = "url_mimetype";
        public static final String ICON = "icon";
    }
}
