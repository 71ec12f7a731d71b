package app.ebook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's stored values by key: the user's zone, the player's preferences and the last answer of
 * each cached request (daily article, videos), so screens can show it offline.
 */
public class PlayerDefaults extends SQLiteOpenHelper {

    /** Whether the player prefers extension decoders, when nothing is stored. */
    public static final String DEFAULT_PREFER_EXTENSION_DECODER = "false";

    private static final String TABLE = "settings";
    /**
     * Set only by a successful open(); getValue and setValue must not run before it.
     */
    private SQLiteDatabase db;

    public PlayerDefaults(Context context) {
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (setting_key TEXT PRIMARY KEY, setting_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Opens the store: 0 when it can be used, -1 when not. */
    public int open() {
        try {
            // This creates or upgrades the file on first use, and the SQLiteException is caught
            // when that fails.
            db = getWritableDatabase();
            return 0;
        } catch (SQLiteException e) {
            return -1;
        }
    }

    public String getValue(String key) {
        Cursor cursor = db.query(TABLE, new String[]{"setting_value"}, "setting_key = ?", new String[]{key}, null, null, null);
        // A key never stored gives null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Keeps the value under its key, in place of the one before; returns its row id. */
    public int setValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_key", key);
        values.put("setting_value", value);
        // REPLACE deletes the old row of the key and inserts the new one, so a key holds one
        // value. The row id is cast to int, and -1 means the write failed.
        return (int) db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
