/*
 * Holds raw JSON strings in SQLite, one row for each pair of key and date. Saving the same pair
 * again overwrites the row, while the same key under another date adds a new row.
 */
package data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Raw JSON snapshots of the store's lists ("home", "cat_list", "latest", "scd"), one per key and date.
 */
public class HomeJsonStore extends SQLiteOpenHelper {

    private static final String TABLE = "home_json";

    public HomeJsonStore(Context context) {
        super(context, "home_json.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key lets one key keep a separate snapshot for each date.
        db.execSQL("CREATE TABLE " + TABLE + " (json_key TEXT, json TEXT, json_date TEXT, PRIMARY KEY (json_key, json_date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean save(String key, String json, String date) {
        ContentValues values = new ContentValues();
        values.put("json_key", key);
        values.put("json", json);
        values.put("json_date", date);
        // CONFLICT_REPLACE overwrites an existing row for the key and date; false means the insert
        // failed.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
