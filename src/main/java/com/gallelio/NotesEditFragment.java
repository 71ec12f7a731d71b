/*
 * A full-screen dialog for writing one note tied to a book. onViewCreated reads the note title,
 * type and book id from the fragment arguments, looks the title up through NotesDBHelper and picks
 * "update" if a row exists or "insert" if not, preloading the stored body. The close button
 * dismisses only when title and body are non-blank, and the delete button sets the action to
 * "delete" before dismissing. onDismiss then writes the change: if a dismiss listener was set it
 * is called instead and nothing is saved; otherwise the action string chooses insert, delete or
 * update.
 */
package com.gallelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gallelio.ColorPicker.ColorPickerDialog;
import com.gallelio.model.sqlite.NotesDBHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import q.c.a.a.s;

public class NotesEditFragment extends DialogFragment
{
    String nametitle;
    String cursor_title;
    String cursor_body;
    EditText titleEdit;
    private EditText bodyEdit;
    private ColorPickerDialog colorPickerDialog;
    private RelativeLayout relativeLayoutEdit;
    private ImageView imageViewClose;
    private s publication;
    private AlertDialog fontDialog;
    private AlertDialog saveChangesDialog;
    private DialogInterface.OnDismissListener onDismissListener;
    private String[] colourArr;
    private int[] colourArrResId;
    private int[] fontSizeArr;
    private String[] fontSizeNameArr;
    private Bundle bundle;
    TextView txt_delete;

    private String colour = "#FFFFFF";
    private int fontSize = 18;
    private InputMethodManager imm;
    private Boolean hideBody = false;
    NotesDBHelper notesdb;
    JSONArray notes,tempNotes;
    String note_type;
    SimpleDateFormat df;
    SimpleDateFormat dfull;
    /**
     * Set once in onViewCreated with dfull (day name, day of month, month name, no year) and
     * passed as the note date on insert and update.
     */
    String deviceDate;
    int position;
    String bookId;
    /**
     * Holds "insert" or "update" from the lookup in onViewCreated, or "delete" after the delete
     * button; onDismiss tests it with contains, checking "insert" first.
     */
    String action;
    static NotesAdapter adapter;
    TextView deleteButton,closeButton;
    File localPath;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because the dialog and its window exist by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;  //style id
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 1 = no title, theme 0 = default
        setStyle(1, 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With the no-title style from onCreate this title is not shown.
        getDialog().setTitle("DialogFragment Demo");
         return inflater.inflate(R.layout.activity_edit_fragment,container);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Assumes arguments were set with these keys; without arguments getArguments returns null
        // and this line throws.
        Bundle bundle = getArguments();
        nametitle = bundle.getString("tar_name");
        note_type = bundle.getString("tar_type");
        bookId = bundle.getString("tar_bookid");
        Log.e("check bundle--->", nametitle + bookId);
        // A set listener replaces all database writes below.
        if (null != onDismissListener) {
            onDismissListener.onDismiss(dialog);
        } else {

            Log.e("ACTION-->", "dismissed");
            // Both fields need non-whitespace text, which also applies to delete: a blank body
            // means nothing is deleted and the empty-field dialog shows instead.
            if(bodyEdit.getText().toString().trim().length() != 0 && titleEdit.getText().toString().trim().length() != 0)
            {
                if(action.contains("insert"))
                {
                    notesdb.insertnote(titleEdit.getText().toString(),bookId,
                            bodyEdit.getText().toString(), action, note_type, deviceDate, "");
                    dismiss();
                }
                else if(action.contains("delete"))
                {
                    // Removes by title text only; the book id is not passed.
                    notesdb.deletenote(titleEdit.getText().toString());
                    dismiss();
                }
                else {
                    // Any action other than insert or delete lands here, so "update" writes the
                    // edited body and a fresh date under the same title.
                    notesdb.update_note(titleEdit.getText().toString(), bodyEdit.getText().toString(), action, deviceDate);
                    dismiss();

                }
            }
            else
            {

                toastEditTextCannotBeEmpty();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Sized in onStart because the dialog window is created by then, making it cover the
            // screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        colourArr = getResources().getStringArray(R.array.colours);
        colourArrResId = new int[colourArr.length];
        for (int i = 0; i < colourArr.length; i++)
        {
            // Color.parseColor throws IllegalArgumentException if a string in the colours array is
            // not a valid colour.
            colourArrResId[i] = Color.parseColor(colourArr[i]);
        }

        // Read from the hosting activity's intent; null if the extra is absent.
        publication = (s) getActivity().getIntent().getSerializableExtra("PUBLICATION");
        fontSizeArr = new int[]{14, 18, 22};

        fontSizeNameArr = getResources().getStringArray(R.array.fontSizeNames);
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // No Locale given, so day and month names follow the device's default locale.
        dfull = new SimpleDateFormat("EEEE dd MMMM");
        deviceDate = dfull.format(new Date());
        titleEdit = view.findViewById(R.id.titleEdit_F);
        bodyEdit = view.findViewById(R.id.bodyEdit);
        relativeLayoutEdit = view.findViewById(R.id.relativeLayoutEdit);
        ScrollView scrollView = view.findViewById(R.id.scrollView);

        deleteButton = view.findViewById(R.id.btn_delete);
        closeButton = view.findViewById(R.id.btn_close);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments();
        nametitle = bundle.getString("tar_name");
        note_type = bundle.getString("tar_type");
        bookId = bundle.getString("tar_bookid");
        Log.e("check bundle--->", nametitle + ", " + bookId);
        notesdb = new NotesDBHelper(getActivity());
        // Lookup is by title alone, and only the first matching row is used.
        Cursor cursor =notesdb.get_bk_based_on_title(nametitle);
        if(cursor != null && cursor.moveToFirst() ) {
            cursor_title = cursor.getString(cursor.getColumnIndex("notetitle"));
            cursor_body = cursor.getString(cursor.getColumnIndex("notebody"));
            bodyEdit.setText(cursor_body);
            Log.e("check notes title--->", cursor_title);
            action = "update";
            cursor.close();

        }
        else {
            // "NUL" marks that no stored note was found.
            cursor_title = "NUL";
            action = "insert";
            Log.e("check notes title--->", "NUL");
        }
        // A supplied title is locked so the key used for lookup, update and delete cannot change;
        // an empty one stays editable for a new note.
        titleEdit.setText(nametitle);
        if(!TextUtils.isEmpty(nametitle))
        {
            titleEdit.setEnabled(false);
        }
        // Forces the soft keyboard open as the dialog appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same blank check as onDismiss, so with an empty field the dialog stays open and
                // only the warning is shown.
                if(bodyEdit.getText().toString().trim().length() != 0
                        && titleEdit.getText().toString().trim().length() != 0){
                    dismiss();

                }
                else
                {
                    toastEditTextCannotBeEmpty();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { action= "delete";
                dismiss();
            }
        });


    }

    /**
     * Once set, onDismiss calls this listener and skips saving, inserting and deleting.
     */
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }


    protected void toastEditTextCannotBeEmpty() {
        // The content view only supplies layout params for inflation; attachToRoot is false, so
        // the warning view is not added to it.
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog_note, viewGroup, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        builder.setNegativeButton("CANCEL", null);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


}
