/*
 * Stores one devotional row per date in SQLite for offline reading. insertArticle writes a row and
 * replaces any earlier row with the same devodate. getByDate returns a raw cursor for one date,
 * and getAllDates lists the stored dates sorted as text. The UNIQUE constraint on devodate is what
 * turns an insert for a known date into a replacement.
 */
package data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The devotionals kept on the device, one row a day: what the reading screens show offline.
 */
public class DevotionalDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "devotional";

    public DevotionalDatabase(Context context) {
        super(context, "devotional.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // devodate is UNIQUE, so at most one row exists per date; the id column is only the row
        // key.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, excerpt TEXT, img TEXT,"
                + " full_devo TEXT, further TEXT, confession TEXT, r1 TEXT, r2 TEXT, devodate TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored devotional, and the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the devotional of the given date (yyyy-MM-dd); a later one for the same date replaces it.
     */
    public boolean insertArticle(String title, String excerpt, String image, String body, String study,
                                 String confess, String bibleA, String bibleB, String date) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("excerpt", excerpt);
        values.put("img", image);
        values.put("full_devo", body);
        values.put("further", study);
        values.put("confession", confess);
        values.put("r1", bibleA);
        values.put("r2", bibleB);
        values.put("devodate", date);
        // On a devodate clash, SQLite deletes the old row and inserts a new one, which gets a
        // fresh id. The method returns false only when insertWithOnConflict reports -1.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public Cursor getByDate(String date) {
        // The caller owns the returned cursor and must close it. An unknown date yields an empty
        // cursor, not null.
        return getReadableDatabase().query(TABLE, null, "devodate = ?", new String[]{date}, null, null, null);
    }

    public ArrayList<String> getAllDates() {
        ArrayList<String> dates = new ArrayList<>();
        // Only devodate is read, sorted ascending, and the cursor is closed once it is drained.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"devodate"}, null, null, null, null, "devodate");
        while (cursor.moveToNext()) {
            dates.add(cursor.getString(0));
        }
        cursor.close();
        return dates;
    }
}
