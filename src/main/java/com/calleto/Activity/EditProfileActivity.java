/*
 * Lets the user edit a profile's name, email and phone, prefilled from the extras, and saves it
 * with one GET request whose query carries the "profileId" extra and the three values. Only the
 * name is required. On a status of "1" the new name and email are written to the "login"
 * preferences, the profile screen is started again and this screen closes. Otherwise the server's
 * message is shown and editing can go on.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Edits the profile (name, email, phone) given in the extras and sends it to the backend; the new
 * name and email are kept for the other screens.
 */
public class EditProfileActivity extends AppCompatActivity {

    private EditText nameField, emailField, phoneField;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here, because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameField = findViewById(R.id.editText_name_edit_profile);
        emailField = findViewById(R.id.editText_email_edit_profile);
        phoneField = findViewById(R.id.editText_phone_edit_profile);
        nameField.setText(getIntent().getStringExtra("name"));
        emailField.setText(getIntent().getStringExtra("email"));
        phoneField.setText(getIntent().getStringExtra("phone"));
        // The progress bar is hidden until a save is under way.
        progressBar.setVisibility(View.GONE);
        Button saveButton = findViewById(R.id.button_save_edit_profile);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank name blocks the save. An empty email or phone is sent as empty
                // text.
                if (nameField.getText().toString().trim().isEmpty()) {
                    nameField.setError(getString(R.string.please_enter_name));
                } else {
                    save();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void save() {
        // The values are captured now, so the preferences store what was sent even if the fields
        // change while the request runs.
        final String name = nameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        // Each value is Uri.encoded, so spaces and '&' can't split the query. For example, "Ann &
        // Bo" is sent as "Ann%20%26%20Bo".
        String url = ApiUrls.PROFILE_UPDATE_URL + Uri.encode(getIntent().getStringExtra("profileId")) + "&name=" + Uri.encode(name)
                + "&email=" + Uri.encode(email) + "&phone=" + Uri.encode(phoneField.getText().toString().trim());
        progressBar.setVisibility(View.VISIBLE);
        new AsyncHttpClient().get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject answer = new JSONObject(new String(responseBody));
                    Toast.makeText(EditProfileActivity.this, answer.getString("msg"), Toast.LENGTH_SHORT).show();
                    // The server's message is shown whatever the outcome. Only the status "1"
                    // saves locally and leaves the screen.
                    if (answer.getString("status").equals("1")) {
                        // commit writes the values before returning, so they are stored before the
                        // profile starts.
                        getSharedPreferences("login", MODE_PRIVATE).edit().putString("userName", name).putString("userEmail", email).commit();
                        // The profile below is started anew, so it shows what was saved.
                        startActivity(new Intent(EditProfileActivity.this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks "msg" or "status", ends here with the
                    // profile screen left open.
                    Toast.makeText(EditProfileActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(EditProfileActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
