/*
 * An SQLite helper over user.db with one "user" table. insertUser adds a row, getUserByEmail
 * returns the matching rows as an open Cursor, and clearLocalData empties the table. The schema is
 * version 1, and onUpgrade drops the table and recreates it, losing every row.
 */
package app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in user's row on the device: name, email, subscription and the local profile picture.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "user";

    public DatabaseHelper(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // email is UNIQUE, so a second row with the same email is rejected. id is assigned by
        // SQLite.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, fullname TEXT, email TEXT UNIQUE, phone TEXT,"
                + " password TEXT, subscription_status TEXT, country TEXT, city TEXT, zone TEXT, local_img_url TEXT, created_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean insertUser(String fullName, String email, String phone, String password, String subscriptionStatus,
                              String country, String city, String zone, String localImageUrl, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("fullname", fullName);
        values.put("email", email);
        values.put("phone", phone);
        values.put("password", password);
        values.put("subscription_status", subscriptionStatus);
        values.put("country", country);
        values.put("city", city);
        values.put("zone", zone);
        values.put("local_img_url", localImageUrl);
        values.put("created_date", createdDate);
        // insert reports failure, including the UNIQUE conflict, by returning -1 rather than
        // throwing. So a duplicate email makes this return false.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /** The rows of the given email; none when the email is null. */
    public Cursor getUserByEmail(String email) {
        // String.valueOf turns a null email into the text "null", so the query compares against
        // that text. The caller must close the returned Cursor.
        return getReadableDatabase().query(TABLE, null, "email = ?", new String[]{String.valueOf(email)}, null, null, null);
    }

    public void clearLocalData() {
        // Removes every row but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
