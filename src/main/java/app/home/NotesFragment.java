/*
 * Lists the user's notes from the local notes database and edits them in a dialog, sending each
 * saved or deleted note to a server and pulling in server notes that are missing locally.
 * onCreateView loads every row through GetData into a SimpleAdapter. Tapping a row opens
 * showNoteDialog in update mode, and tapping the count label opens it in insert mode. A successful
 * save or a delete ends in reloadFragment, which runs onCreateView again so the list is rebuilt
 * from the database. Notes are found locally and pushed by title, while fetchRemoteNotes matches
 * server rows by their unique id.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gallelio.model.sqlite.NotesDBHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.R;
import com.calleto.Util.ApiUrls;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesFragment extends Fragment {

    Typeface buttonTypeface;
    SimpleDateFormat dateFormat;
    ListAdapter listAdapter;
    ListView lv;
    /**
     * Static and reassigned from the "login" preferences before each server call, so it always
     * reflects the latest stored email.
     */
    private static SharedPreferences loginPrefs;
    Typeface bodyTypeface;
    NotesDBHelper notesDb;
    ArrayList<HashMap<String, String>> notesData;
    TextView greetTitle, greetName;
    CircleImageView profileImage;
    TextView refreshButton;
    TextView itemCountText, syncAllButton;
    /**
     * Set once per onCreateView and stored as the time of every note inserted or updated from the
     * dialog.
     */
    String todayDate;

    /**
     * btype is tested with contains, so a value holding "insert" saves a new row and any other
     * value updates the row whose title is typed. index is the title to preload in update mode.
     * btype is also stored with a new note, in the slot where fetched notes carry their status.
     */
    private void showNoteDialog(final String btype, String index) {
        final ViewGroup nullParent = getActivity().findViewById(android.R.id.content); // Parent for inflating the note dialog
        final View dialogView = LayoutInflater                  // Creates the LayoutInflater from parent activity.
                .from(getActivity()).inflate(R.layout.dialog_form_notes, nullParent, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // Pass in the main activity to AlertDialog.builder
        builder.setView(dialogView);


        /******Contents of dialog_form_notes.xml begins here******/
        final EditText noteTitle = dialogView.findViewById(R.id.note_title);
        final EditText noteBody = dialogView.findViewById(R.id.note_body);

        noteBody.setTypeface(bodyTypeface);
        noteTitle.setTypeface(bodyTypeface);

        if (btype.contains("update")) {

            Cursor rsdata = notesDb.get_bk_based_on_title(index);
            // A null or empty cursor leaves both fields blank, and the dialog still opens.
            if (rsdata != null && rsdata.moveToFirst()) {
                @SuppressLint("Range") String data = rsdata.getString(rsdata.getColumnIndex("notetitle"));
                @SuppressLint("Range") String data2 = rsdata.getString(rsdata.getColumnIndex("notebody"));

                noteTitle.setText(data);
                // The title is the key for update_note, deletenote and pushNoteToServer, so typing
                // into it is blocked to keep it pointing at the loaded row.
                noteTitle.setInputType(InputType.TYPE_NULL);

                noteBody.setText(data2);

                Log.e("check notes title--->", data);
                rsdata.close();
            }
        }

        TextView closeButton = dialogView.findViewById(R.id.btn_close);
        closeButton.setTypeface(buttonTypeface);
        TextView delbtn = dialogView.findViewById(R.id.btn_delete);
        delbtn.setTypeface(buttonTypeface);
        TextView shbtn = dialogView.findViewById(R.id.btn_share);
        shbtn.setTypeface(buttonTypeface);

        TextView dismiss = dialogView.findViewById(R.id.btn_dismiss);
        dismiss.setTypeface(buttonTypeface);

        /******Contents of dialog_form_notes.xml ends here******/
        final AlertDialog dialog = builder.create();
        dialog.show();

        closeButton.setOnClickListener(v -> {
            String noteT = noteTitle.getText().toString();
            String noteB = noteBody.getText().toString();

            // On a failed insert the dialog stays open and nothing is reloaded or pushed.
            if (btype.contains("insert")) {

                // A random UUID, so that no two notes share an id
                String uniqID = UUID.randomUUID().toString();

                // Compared with the insert in fetchRemoteNotes, "other" takes the note type slot
                // and todayDate the time slot.
                Boolean isInsert = notesDb.insertnote(noteT, uniqID, noteB, btype, "other", todayDate, "");
                if (isInsert) {
                    reloadFragment();

                    dialog.dismiss();
                    pushNoteToServer(noteT);
                }
            } else {
                // The update and the push run whatever update_note returns, keyed by the title in
                // the field.
                notesDb.update_note(noteT, noteB, btype, todayDate);
                reloadFragment();

                dialog.dismiss();
                pushNoteToServer(noteT);
            }

        });

        delbtn.setOnClickListener(v -> {
            String noteT = noteTitle.getText().toString();
            notesDb.update_delete(noteT);

            // The push runs before deletenote because pushNoteToServer re-reads the row by title;
            // once the row is removed, nothing would be sent.
            pushNoteToServer(noteT);

            notesDb.deletenote(noteT);
            reloadFragment();

            dialog.dismiss();
        });

        shbtn.setOnClickListener(v -> {
            String noteT = noteTitle.getText().toString();
            String noteB = noteBody.getText().toString();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, noteT);
            shareIntent.putExtra(Intent.EXTRA_TEXT, noteB);
            startActivity(Intent.createChooser(shareIntent, "Share Notes!"));

        });

        dismiss.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Detaching and re-attaching destroys and recreates the fragment's view, so onCreateView
     * reloads the notes from the database into a new adapter.
     */
    public void reloadFragment() {
        // A fragment that was left meanwhile has nothing to redraw.
        if (!isAdded()) return;

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.detach(this);
        trans.attach(this);
        trans.commit();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.details, viewGroup, false);
        super.onCreate(bundle);

        bodyTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PublicSans_Regular.ttf");
        buttonTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins_Regular.ttf");

        // These header views are looked up in the host activity, not in this fragment's layout,
        // and are relabelled each time the view is built.
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText("Notes");

        greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("Your ");

        profileImage = getActivity().findViewById(R.id.imageView);
        profileImage.setVisibility(View.GONE);

        itemCountText = inflate.findViewById(R.id.textView_number_ofItem_sub_category);
        itemCountText.setTypeface(buttonTypeface);

        refreshButton = inflate.findViewById(R.id.notes_refresh);
        refreshButton.setTypeface(buttonTypeface);

        syncAllButton = inflate.findViewById(R.id.notes_syncall);
        syncAllButton.setTypeface(buttonTypeface);


        notesDb = new NotesDBHelper(getActivity());

        loginPrefs = getActivity().getSharedPreferences("login", 0);
        loginPrefs.edit();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formats as weekday name, day of month and month name without a year, in the device's
        // default locale.
        dateFormat = new SimpleDateFormat("EEEE dd MMMM");
        todayDate = dateFormat.format(new Date());

        notesData = notesDb.GetData();

        lv = inflate.findViewById(R.id.user_list);
        // Each row map's "name", "body", "time" and "type" values fill the view at the same
        // position in iArr.
        String[] strArr = {"name", "body", "time", "type"}; // keys
        int[] iArr = {R.id.name, R.id.note_excerpt, R.id.notesdate, R.id.notestype}; // values
        listAdapter = new SimpleAdapter(getActivity(),
                notesData, R.layout.list_row, strArr, iArr);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The row's "name" value is passed on as the title that showNoteDialog uses to
                // load the note.
                String str = (String) ((HashMap) listAdapter.getItem(i)).get("name");

                showNoteDialog("update", str);

            }
        });

        // The item count label doubles as the button that opens an empty dialog for a new note.
        itemCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNoteDialog("insert", "");

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFragment();
            }
        });

        // Sync all only pulls from the server; local notes are pushed one at a time when saved or
        // deleted.
        syncAllButton.setOnClickListener(v -> onSyncAllClicked(v));


        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("notes", "frag resume works");
    }

    private void onSyncAllClicked(View view) {
        fetchRemoteNotes();
    }

    // URL-encodes a query value; null stays the literal "null" as plain concatenation gives. The
    // client that sends such an address is told not to decode it again.
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Requests the current user's notes and inserts each one whose unique id is not yet in the
     * local database; existing rows are left unchanged.
     */
    public void fetchRemoteNotes() {
        //get email-id by shared preferences
        loginPrefs = getActivity().getSharedPreferences("login", 0);
        String userEmail = loginPrefs.getString("userEmail", null);

        // The email is appended encoded, so an address like "a b@x" is sent as "a+b%40x", and a
        // missing email becomes "null".
        String url = ApiUrls.NOTES_FETCH_URL + encodeParam(userEmail);
        Log.e("notesync>>", url);

        new AsyncHttpClient().get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);

                Log.e("notesync>>", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray identifiers = jsonObject.getJSONArray("result");

                    for (int i = 0; i < identifiers.length(); i++) {
                        JSONObject get = identifiers.getJSONObject(i);
                        String id = get.getString("id");
                        String noteid = get.getString("noteid");
                        String title = get.getString("notetitle");
                        String body = get.getString("notebody");
                        String status = get.getString("notestatus");
                        String time = get.getString("notestime");
                        String type = get.getString("notetype");

                        // Server rows are matched to local ones by their noteid against the local
                        // unique id, not by title.
                        Cursor rsdata = notesDb.get_bk_based_on_uniqid(noteid);
                        if (rsdata.moveToFirst()) {
                            Log.e("datacheck", id + " exist");
                        } else {
                            Log.e("datacheck", id + " no exist, so insert");
                            notesDb.insertnote(title, noteid, body, status, type, time, "");
                            // The reload runs once per inserted note, rebuilding the list each
                            // time.
                            reloadFragment();

                        }
                        rsdata.close();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the list simply stays as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Sends every local row with this title to the server as one GET request per row. If no row
     * matches, nothing is sent.
     */
    public void pushNoteToServer(String title) {
        loginPrefs = getActivity().getSharedPreferences("login", 0);
        String userEmail = loginPrefs.getString("userEmail", null);

        Cursor cursor = notesDb.get_bk_based_on_title(title);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                @SuppressLint("Range") String noteTitle = cursor.getString(cursor.getColumnIndex("notetitle"));
                @SuppressLint("Range") String noteBody = cursor.getString(cursor.getColumnIndex("notebody"));
                @SuppressLint("Range") String noteStatus = cursor.getString(cursor.getColumnIndex("notestatus"));
                @SuppressLint("Range") String noteTime = cursor.getString(cursor.getColumnIndex("notestime"));
                @SuppressLint("Range") String noteType = cursor.getString(cursor.getColumnIndex("notetype"));
                @SuppressLint("Range") String noteId = cursor.getString(cursor.getColumnIndex("uniqueid"));

                // Each value is encoded separately; noteTime fills both device_date and notestime,
                // and sync_status is always the literal "true".
                String url = ApiUrls.NOTES_URL + encodeParam(userEmail) + "&notetitle=" + encodeParam(noteTitle) + "&device_date=" + encodeParam(noteTime) + "&notebody=" + encodeParam(noteBody) + "&notestatus=" + encodeParam(noteStatus) + "&notetype=" + encodeParam(noteType) + "&notestime=" + encodeParam(noteTime) + "&uniqueId=" + encodeParam(noteId) + "&sync_status=" + "true";
                Log.e("notes", url);

                AsyncHttpClient client = new AsyncHttpClient();
                // The parameters are already encoded by encodeParam, so the client must not encode
                // the address a second time.
                client.setURLEncodingEnabled(false);
                client.get(url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e("notes", new String(responseBody));
                        String response = new String(responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray identifiers = jsonObject.getJSONArray("result");

                            for (int i = 0; i < identifiers.length(); i++) {
                                JSONObject get = identifiers.getJSONObject(i);

                                String msg = get.getString("msg");

                                String status = get.getString("status");
                                // Success and failure are both only logged; the local row is not
                                // changed by the reply.
                                if (status.equals("1")) {
                                    Log.e("notes", msg);
                                } else {
                                    Log.e("notes", msg);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });

                // Each request is only queued, so the cursor moves on without waiting for a
                // response.
                cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not any row matched the title.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
