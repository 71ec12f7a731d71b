/*
 * Keeps a SQLite table of the dates (yyyy-MM-dd text) on which reading was recorded. The primary
 * key holds each date once, and the list comes back sorted as text, which for this date form is
 * also oldest-first order.
 */
package core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The days (yyyy-MM-dd) on which the user read the devotional, once each, for the study tracker.
 */
public class EncryptionHelper extends SQLiteOpenHelper {

    private static final String TABLE = "read_dates";

    public EncryptionHelper(Context context) {
        super(context, "read_dates.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (read_date TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so every recorded date is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void recordSync(String date) {
        ContentValues values = new ContentValues();
        values.put("read_date", date);
        // CONFLICT_IGNORE makes recording an already stored date a no-op, with no error and no
        // second row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<String> getReadDates() {
        List<String> dates = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "read_date");
        while (cursor.moveToNext()) {
            dates.add(cursor.getString(0));
        }
        // The cursor is closed only after the loop; a throw inside the loop would leave it open.
        cursor.close();
        return dates;
    }
}
