/*
 * SQLite store for a single "notes" table. Updates, deletes and lookups all match on notetitle, so
 * the title acts as the key even though the schema does not make it unique; if two rows share a
 * title, they are updated or deleted together. update_delete only flags a row with the "delete"
 * status, while deletenote removes it outright. Methods that return a Cursor leave closing it to
 * the caller, while GetData closes its own.
 */
package com.gallelio.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's notes on the device. A note is known by its title; its unique id ties it to the copy
 * on the server, and its status says what the server must be told ("insert", "update", "delete").
 */
public class NotesDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "notes";

    public NotesDBHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which discards every stored note.
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id gives rows in insertion order, which get_bk_based_on_id relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, notetitle TEXT, uniqueid TEXT, notebody TEXT,"
                + " notestatus TEXT, notetype TEXT, notestime TEXT, reference TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with its data, including notes not yet sent to the server, then
        // recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public Boolean insertnote(String title, String uniqueId, String body, String status, String type, String time, String reference) {
        ContentValues values = new ContentValues();
        values.put("notetitle", title);
        values.put("uniqueid", uniqueId);
        values.put("notebody", body);
        values.put("notestatus", status);
        values.put("notetype", type);
        values.put("notestime", time);
        values.put("reference", reference);
        // insert returns -1 on failure, which becomes false; with no unique constraint, a second
        // note with the same title is still inserted.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public void update_note(String title, String body, String status, String time) {
        ContentValues values = new ContentValues();
        values.put("notebody", body);
        values.put("notestatus", status);
        values.put("notestime", time);
        // uniqueid, notetype and reference stay unchanged, and the title cannot change because it
        // is the match key; no matching title means nothing is updated and nothing is reported.
        getWritableDatabase().update(TABLE, values, "notetitle = ?", new String[]{title});
    }

    /** Marks the note as deleted, so that pushing it tells the server. */
    public void update_delete(String title) {
        ContentValues values = new ContentValues();
        values.put("notestatus", "delete");
        // The row stays in the table, so list and lookup methods still return it until deletenote
        // runs.
        getWritableDatabase().update(TABLE, values, "notetitle = ?", new String[]{title});
    }

    public void deletenote(String title) {
        // Removes every row with this title; after this, nothing remains to tell the server.
        getWritableDatabase().delete(TABLE, "notetitle = ?", new String[]{title});
    }

    public Cursor get_bk_based_on_title(String title) {
        // String.valueOf turns a null title into the text "null", so the query matches a note
        // titled "null" instead of failing on a null argument.
        return getReadableDatabase().query(TABLE, null, "notetitle = ?", new String[]{String.valueOf(title)}, null, null, null);
    }

    public Cursor get_bk_based_on_uniqid(String uniqueId) {
        return getReadableDatabase().query(TABLE, null, "uniqueid = ?", new String[]{String.valueOf(uniqueId)}, null, null, null);
    }

    /** Every note, oldest first. */
    public Cursor get_bk_based_on_id() {
        // Sorted by id ascending; for example, ids 3, 1, 2 come back as 1, 2, 3.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
    }

    /** Every note as a list row: "name", "body", "time" and "type". */
    public ArrayList<HashMap<String, String>> GetData() {
        ArrayList<HashMap<String, String>> notes = new ArrayList<>();
        Cursor cursor = get_bk_based_on_id();
        // Walks the cursor from before the first row, so an empty table gives an empty list.
        while (cursor.moveToNext()) {
            HashMap<String, String> note = new HashMap<>();
            // getColumnIndexOrThrow fails loudly if the schema lacks the column; SQL NULL values
            // become null map values.
            note.put("name", cursor.getString(cursor.getColumnIndexOrThrow("notetitle")));
            note.put("body", cursor.getString(cursor.getColumnIndexOrThrow("notebody")));
            note.put("time", cursor.getString(cursor.getColumnIndexOrThrow("notestime")));
            note.put("type", cursor.getString(cursor.getColumnIndexOrThrow("notetype")));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }
}
