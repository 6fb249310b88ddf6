package com.bradanor.mobilemet.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.webapi.BaronWebConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own store: the access key and secret of each web host and app key (obtained from the
 * keystore host), the app's options (name/value) and the places saved for the widget.
 */
public class MyPrefsDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "prefs.db";
    private static final int DB_VERSION = 1;

    public MyPrefsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE auth (host TEXT NOT NULL, app_key TEXT NOT NULL, access_key TEXT NOT NULL, secret TEXT NOT NULL, PRIMARY KEY (host, app_key))");
        db.execSQL("CREATE TABLE options (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, latitude REAL, longitude REAL, country TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The access key (first) and secret (second) kept for the host and app key. When there are none
     * yet, new ones are obtained first; null when none could be obtained.
     */
    public synchronized Pair<String, String> getAuth(String hostName, String appKey) {
        Pair<String, String> auth = readAuth(hostName, appKey);
        if (auth == null) {
            generateNewAuthKeys(appKey, hostName);
            auth = readAuth(hostName, appKey);
        }
        return auth;
    }

    /** Obtains a new access key and secret from the keystore host and keeps them in place of the old ones. */
    public synchronized void generateNewAuthKeys(String appKey, String hostName) {
        BaronWebConnector connector = SybeMexApplication.getInstance().getBaronWebConnector();
        BaronWebConnector.Auth auth = connector == null ? null : connector.requestNewAuth();
        if (auth == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("host", hostName);
        values.put("app_key", appKey);
        values.put("access_key", auth.accessKey);
        values.put("secret", auth.secret);
        getWritableDatabase().insertWithOnConflict("auth", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Pair<String, String> readAuth(String hostName, String appKey) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT access_key, secret FROM auth WHERE host = ? AND app_key = ?",
                new String[]{hostName, appKey})) {
            return c.moveToFirst() ? new Pair<>(c.getString(0), c.getString(1)) : null;
        }
    }

    public Map<String, String> getOptions() {
        Map<String, String> options = new HashMap<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM options", null)) {
            while (c.moveToNext()) {
                options.put(c.getString(0), c.getString(1));
            }
        }
        return options;
    }

    /** Keeps an option; a null value removes it. */
    public void setOption(String name, String value) {
        if (value == null) {
            getWritableDatabase().delete("options", "name = ?", new String[]{name});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("options", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saved places: columns _id, name, latitude, longitude, country (in this order). */
    public Cursor getPlaces() {
        return getReadableDatabase().rawQuery("SELECT _id, name, latitude, longitude, country FROM places ORDER BY name", null);
    }

    public void deletePlace(String id) {
        getWritableDatabase().delete("places", "_id = ?", new String[]{id});
    }
}
