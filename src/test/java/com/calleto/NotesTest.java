/*
 * Exercises the notes screen end to end under Robolectric, checking both the local NotesDBHelper
 * store and the Backend's copy for one logged-in email. setUp runs before each test: it starts
 * Backend, writes the login preferences and opens a fresh store. Each test seeds the store or the
 * Backend, builds the screen with notes(), and reads rows through list(). It then drives the add,
 * edit, delete, share and sync controls, or runs DevotionalService directly. Work that reaches the
 * Backend is checked through Wait.until with a condition rather than asserted at once.
 */
package com.calleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calleto.Activity.MainActivity;
import com.calleto.Service.DevotionalService;
import com.gallelio.model.sqlite.NotesDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.home.NotesFragment;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Written as userEmail in setUp and used as the key for Backend.notesOf and holdNote, so the
     * app and the checks refer to the same user.
     */
    private static final String EMAIL = "ada@example.org";
    /**
     * Robolectric's application context, shared by the preferences and the store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for every test; tests insert through it before the screen is built and read
     * it back after the UI acts.
     */
    private NotesDBHelper store;

    @Before
    public void setUp() throws Exception {
        // Backend.start returns a base URL, as StoreTest uses it; only the side effect is needed
        // here.
        Backend.start();
        // commit writes synchronously, so both values are in place before MainActivity is built.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userEmail", EMAIL).putString("subscription_status", "active").commit();
        store = new NotesDBHelper(context);
    }

    private MainActivity notes() {
        // setup() takes the activity through create, start and resume, so its views exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow runs the replacement at once, so R.id.user_list can be found as soon as this
        // returns; the fragment is tagged "favourite".
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new NotesFragment(), "favourite").commitNow();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        // Idling the main looper first runs pending posts, so the adapter reflects the latest load
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.user_list);
    }

    private static String title(ListView list, int row) {
        // Each row is a HashMap holding the title under "name" and the text under "body".
        return (String) ((HashMap<?, ?>) list.getAdapter().getItem(row)).get("name");
    }

    @Test
    public void theListShowsTheStoredNotes() {
        // The second argument is the note's uniqid, the key the Backend stores pushed notes under
        // and get_bk_based_on_uniqid looks up.
        store.insertnote("Grace", "2000001", "Enough for today", "insert", "other", "Monday 01 December", "");
        store.insertnote("Faith", "2000002", "Substance of hope", "insert", "other", "Tuesday 02 December", "");
        ListView list = list(notes());
        // Two inserts give two rows, Grace first and Faith second, so the list follows insertion
        // order here.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Grace", title(list, 0));
        assertEquals("Substance of hope", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("body"));
    }

    @Test
    public void aNewNoteIsSavedListedAndPushed() throws Exception {
        MainActivity activity = notes();
        // This view acts as the add button: clicking it opens the note dialog, which is read back
        // as the latest dialog.
        activity.findViewById(R.id.textView_number_ofItem_sub_category).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_title)).setText("Hope & faith");
        ((EditText) dialog.findViewById(R.id.note_body)).setText("An anchor for the soul: 1 + 1 = #2");
        // btn_close saves the note and dismisses the dialog, and the new title appears as row 0.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Hope & faith", title(list(activity), 0));
        // Exactly one note must reach the server for EMAIL, with notetitle and notebody matching
        // what was typed, including &, +, # and =.
        Wait.until("the pushed note", () -> Backend.notesOf(EMAIL).size() == 1);
        assertEquals("Hope & faith", Backend.notesOf(EMAIL).values().iterator().next().getString("notetitle"));
        assertEquals("An anchor for the soul: 1 + 1 = #2", Backend.notesOf(EMAIL).values().iterator().next().getString("notebody"));
    }

    @Test
    public void anEditedNoteIsSavedAndPushed() throws Exception {
        store.insertnote("Grace", "2000001", "Enough", "insert", "other", "Monday 01 December", "");
        MainActivity activity = notes();
        ListView list = list(activity);
        // Tapping row 0 opens the same dialog, pre-filled from the stored note, as the next
        // assertion checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enough", ((EditText) dialog.findViewById(R.id.note_body)).getText().toString());
        ((EditText) dialog.findViewById(R.id.note_body)).setText("Enough for every day");
        dialog.findViewById(R.id.btn_close).performClick();
        Cursor saved = store.get_bk_based_on_title("Grace");
        // moveToFirst is needed before getString, because a new cursor sits before its first row.
        saved.moveToFirst();
        assertEquals("Enough for every day", saved.getString(saved.getColumnIndexOrThrow("notebody")));
        // The edit is pushed under the note's uniqid 2000001, so the wait checks that key before
        // reading the body.
        Wait.until("the pushed change", () -> Backend.notesOf(EMAIL).containsKey("2000001"));
        assertEquals("Enough for every day", Backend.notesOf(EMAIL).get("2000001").getString("notebody"));
    }

    @Test
    public void aDeletedNoteLeavesTheListTheStoreAndTheServer() throws Exception {
        // The note is held on the server first so that the deletion has something to remove there.
        Backend.holdNote(EMAIL, "2000001", "Grace", "Enough");
        store.insertnote("Grace", "2000001", "Enough", "insert", "other", "Monday 01 December", "");
        store.insertnote("Faith", "2000002", "Hope", "insert", "other", "Monday 01 December", "");
        MainActivity activity = notes();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // list() is called again so that the looper idles and the adapter is read after the
        // deletion.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Faith", title(list(activity), 0));
        assertEquals(0, store.get_bk_based_on_title("Grace").getCount());
        Wait.until("the pushed deletion", () -> Backend.notesOf(EMAIL).isEmpty());
    }

    @Test
    public void aNoteIsSharedAsText() {
        store.insertnote("Grace", "2000001", "Enough", "insert", "other", "Monday 01 December", "");
        MainActivity activity = notes();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Other intents may be started before the chooser, so the loop skips ahead to the
        // ACTION_CHOOSER one.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The chooser wraps the share intent in EXTRA_INTENT: the title becomes the subject and
        // the body becomes the text.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Grace", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Enough", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void syncAllAddsTheServersNotesWithoutDoubles() throws Exception {
        // 2000001 is on both sides and 2000009 is only on the server, so a correct sync leaves two
        // rows, with the shared note not doubled.
        store.insertnote("Grace", "2000001", "Enough", "insert", "other", "Monday 01 December", "");
        Backend.holdNote(EMAIL, "2000001", "Grace", "Enough");
        Backend.holdNote(EMAIL, "2000009", "Peace", "Be still");
        MainActivity activity = notes();
        activity.findViewById(R.id.notes_syncall).performClick();
        Wait.until("the pulled note", () -> store.get_bk_based_on_uniqid("2000009").getCount() == 1);
        assertEquals(2, store.GetData().size());
        // A second sync must add nothing. With no new row to wait for, the test sleeps 300 ms and
        // idles the looper so that a late answer can land before counting.
        activity.findViewById(R.id.notes_syncall).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, store.GetData().size());
        // notes_refresh reloads the list from the store, which shows the same two rows.
        activity.findViewById(R.id.notes_refresh).performClick();
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void aSyncAnsweredAfterTheNotesWereLeftKeepsTheServersNotes() throws Exception {
        Backend.holdNote(EMAIL, "2000009", "Peace", "Be still");
        MainActivity activity = notes();
        activity.findViewById(R.id.notes_syncall).performClick();
        // The notes screen is replaced right after the sync is tapped, so the answer arrives while
        // NotesFragment is no longer shown, and the pulled note must still be saved.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new app.home.FavoriteFragment()).commitNow();
        Wait.until("the pulled note", () -> store.get_bk_based_on_uniqid("2000009").getCount() == 1);
    }

    @Test
    public void theDailyRefreshPushesAndPullsNotes() throws Exception {
        // The title and body carry &, #, = and % to check that they reach the server unchanged.
        store.insertnote("Q&A #1", "2000001", "Salt & light = 100% + love", "insert", "other", "Monday 01 December", "");
        Backend.holdNote(EMAIL, "2000009", "Peace", "Be still");
        DevotionalService service = Robolectric.buildService(DevotionalService.class).create().get();
        // onStartCommand is called directly with an empty Intent, flags 0 and start id 1. One run
        // must push 2000001 and pull 2000009, leaving two rows.
        service.onStartCommand(new Intent(), 0, 1);
        Wait.until("the notes both ways", () -> Backend.notesOf(EMAIL).containsKey("2000001") && store.get_bk_based_on_uniqid("2000009").getCount() == 1);
        assertTrue(store.GetData().size() == 2);
        assertEquals("Q&A #1", Backend.notesOf(EMAIL).get("2000001").getString("notetitle"));
        assertEquals("Salt & light = 100% + love", Backend.notesOf(EMAIL).get("2000001").getString("notebody"));
    }
}
