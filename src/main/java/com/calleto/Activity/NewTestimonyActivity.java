/*
 * Lets the user send a testimony through a form prefilled with the name and email stored in the
 * "login" preferences, beside a profile picture loaded from the local user database. The submit
 * button rejects empty testimony text, then formats today's date and calls submitTestimony, which
 * sends email, text and date in a GET request with the async HTTP client and shows the progress
 * bar meanwhile. The reply is parsed as JSON with a "result" array, and each entry's "success"
 * field decides whether the text box is cleared and the success message shown. Both the toolbar up
 * arrow and the menu home item go back.
 */
package com.calleto.Activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTestimonyActivity extends AppCompatActivity {
    public Toolbar toolbar;
    private ProgressBar progressBar;
    private EditText emailEdit;
    private EditText nameEdit;
    private EditText testimonyEdit;
    private static SharedPreferences loginPrefs;
    CircleImageView profileImageView;
    DatabaseHelper databaseHelper;
    Button submitButton;
    TextView successMsgView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_testimony);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        databaseHelper = new DatabaseHelper(this);
        BookHelper.applyRtlLayout(getWindow(), NewTestimonyActivity.this);

        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        String userName = loginPrefs.getString("userName", null);
        String userEmail = loginPrefs.getString("userEmail", null);
        String profileId = loginPrefs.getString("profileId", null);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.share_testimony));
        setSupportActionBar(toolbar);
        profileImageView = findViewById(R.id.imageView_user_edit_profile);

        // Same profile-image lookup as the main screen: the user row is found by stored email, and
        // its local_img_url path is decoded, or the placeholder is shown when the path is empty.
        // The cursor is closed in both cases.
        Cursor cursor = databaseHelper.getUserByEmail(loginPrefs.getString("userEmail", null));
        if (cursor != null && cursor.moveToFirst())
        {
            String localImagePath = cursor.getString(cursor.getColumnIndex("local_img_url"));

            if (!TextUtils.isEmpty(localImagePath)) {
                Bitmap myBitmap = BitmapFactory.decodeFile(localImagePath);

                profileImageView.setImageBitmap(myBitmap);
            } else {
                profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        // The up arrow is handled in onSupportNavigateUp and onOptionsItemSelected, and both go
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameEdit = findViewById(R.id.editText_name_edit_profile);
        emailEdit = findViewById(R.id.editText_email_edit_profile);
        testimonyEdit = findViewById(R.id.edt_testimony);
        successMsgView =  findViewById(R.id.success_msg);
        // Hidden until a request is sent, and hidden again in each callback.
        progressBar.setVisibility(View.GONE);
        nameEdit.setText(userName);
        emailEdit.setText(userEmail);
        submitButton = findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read from the editable field, so an edited address is what gets
                // sent. The name field is never sent.
                String email = emailEdit.getText().toString();
                String testimony = testimonyEdit.getText().toString();
                // Only an empty string is rejected; a testimony of spaces alone passes.
                if (testimony.isEmpty()) {
                    testimonyEdit.requestFocus();
                    testimonyEdit.setError("Testimony cannot be empty");
                }else {
                    // Locale.US keeps the digits ASCII on any device locale, giving a four-digit
                    // year, then a two-digit month and day separated by hyphens.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date date = new Date();
                    String strDate = dateFormat.format(date);
                    submitTestimony(email, testimony, strDate);
                }

            }
        });



    }

    /**
     * Shows the bar, then hands off the request. Both outcomes arrive later in the callbacks
     * below, so the method returns before any reply.
     */
    public void submitTestimony(String email, String testimony,String device_date) {
        progressBar.setVisibility(View.VISIBLE);
        // Instantiate Http Request Param Object
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("testimony", testimony);
        params.put("device_date", device_date);
        // A new client per call. Because the handler is created on the main thread, its callbacks
        // can update views directly.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // With GET, the three parameters travel in the query string of TESTIMONIES_URL.
        asyncHttpClient.get(ApiUrls.TESTIMONIES_URL, params,  new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure the bar is hidden and the user is told; the text stays for another try.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewTestimonyActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);

                try {
                    JSONObject parent = new JSONObject(response);
                    JSONArray results_array = parent.getJSONArray("result");

                    // Each entry gives its own toast. An empty array gives no toast, but the bar
                    // is still hidden afterwards.
                    for (int i = 0; i < results_array.length(); i++) {
                        JSONObject results = results_array.getJSONObject(i);
                        String msg = results.getString("msg");
                        String status = results.getString("success");

                        // Only the value "1" counts as success. Any other value just shows the
                        // message and keeps the text for another try.
                        if (status.equals("1")) {
                            Toast.makeText(NewTestimonyActivity.this, msg, Toast.LENGTH_SHORT).show();
                            successMsgView.setVisibility(View.VISIBLE);
                            testimonyEdit.setText("");
                        } else {
                            Toast.makeText(NewTestimonyActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(NewTestimonyActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared edit-profile menu. onOptionsItemSelected acts only on home and
        // consumes every other item without effect.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item goes back the same way as the toolbar up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }
}
