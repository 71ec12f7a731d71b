/*
 * Lets a signed-in user send a prayer request. onCreate fills the form with the name and email
 * stored in the "login" preferences and shows the profile picture from the local user database.
 * Both the submit button and the toolbar save action check the request text and call
 * submitPrayerRequest with today's date. submitPrayerRequest sends an HTTP GET and shows the
 * message from each entry of the reply's "result" array. The progress bar is shown before the
 * request and hidden on success, on a JSON error and on failure, so the views must be bound in
 * onCreate before any submit.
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

public class PrayerRequestActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private EditText nameField, emailField, testimonyField;
    CircleImageView profileImage;
    Button submitButton;
    DatabaseHelper dbHelper;

    /**
     * Static, so every instance of this activity shares one reference; onCreate reassigns it to
     * the "login" preferences each time the screen is created.
     */
    private static SharedPreferences preferences;
    TextView successMessage;

    /**
     * Starts an asynchronous GET and returns at once. The callbacks run later and write to
     * progressBar, successMessage and testimonyField, so onCreate must have bound those views
     * first. Both callers pass date as yyyy-MM-dd.
     */
    public void submitPrayerRequest(String email, String prayerRequest, String date) {

        progressBar.setVisibility(View.VISIBLE);

        // The values go as parameters, which the client encodes.
        String url = ApiUrls.PRAYER_REQUEST_URL;
        RequestParams params = new RequestParams("email", email, "prayer_request", prayerRequest, "device_date", date);


        AsyncHttpClient client = new AsyncHttpClient();

        // With get, the client appends the RequestParams to the URL as a query string.
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));

                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    // A reply without a "result" array throws here and lands in the catch, which
                    // shows json_error. For {"result":[{"msg":"Sent","success":"1"}]} the loop
                    // toasts Sent, shows successMessage and clears the request text.
                    JSONArray resultArray = jsonObject.getJSONArray("result");
                    for(int i=0; i<resultArray.length(); i++){
                        JSONObject obj = resultArray.getJSONObject(i);
                        String message = obj.getString("msg");
                        // Android's getString coerces non-string values, so a success value sent
                        // as the number 1 still becomes "1" and matches below.
                        String status = obj.getString("success");
                        // Any other status only toasts the server's message and keeps the typed
                        // text so it can be sent again.
                        if(status.equals("1")){
                            Toast.makeText(PrayerRequestActivity.this, message, Toast.LENGTH_SHORT).show();
                            successMessage.setVisibility(View.VISIBLE);

                            testimonyField.setText("");
                        } else {
                            Toast.makeText(PrayerRequestActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Hidden after the loop, so an empty result array still hides the progress
                    // bar.
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PrayerRequestActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-2xx replies only hide the progress bar; no message
                // appears and the typed text stays.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prayer_request);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), this);

        dbHelper = new DatabaseHelper(PrayerRequestActivity.this);
        // The "login" file supplies the name and email; a missing value is null, which setText
        // shows as an empty field.
        preferences = getSharedPreferences("login", MODE_PRIVATE);
        //Reading the stored user details
        String name = preferences.getString("userName", null);
        String email = preferences.getString("userEmail", null);
        String phone = preferences.getString("profileId", null);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.prayer_request));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameField = findViewById(R.id.editText_name_edit_profile);
        emailField = findViewById(R.id.editText_email_edit_profile);
        testimonyField = findViewById(R.id.edt_testimony);
        successMessage = findViewById(R.id.success_msg);
        TextView profiletitle=findViewById(R.id.pg_title);
        profileImage = findViewById(R.id.imageView_user_edit_profile);
        // The user row is looked up by the stored email. Its local_img_url column holds a file
        // path decoded with BitmapFactory, and an empty path falls back to the adduser drawable.
        Cursor res = dbHelper.getUserByEmail(preferences.getString("userEmail", null));

        if (res != null) {
            if (res.moveToFirst()) {
                String profileURL = res.getString(res.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(profileURL)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(profileURL);
                    profileImage.setImageBitmap(bitmap);
                }else{
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
                }
            }
            // Closed whether or not a row matched.
            res.close();
        }

        progressBar.setVisibility(View.GONE);


        nameField.setText(name);
        emailField.setText(email);


        submitButton = findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Retrieving user input as String values from EditText fields
                String email = emailField.getText().toString();
                String prayerRequest = testimonyField.getText().toString();


                // Only an empty string is rejected; text made only of spaces passes. The email
                // sent is whatever the field holds, so editing it changes the address used.
                if(prayerRequest.isEmpty()){
                    testimonyField.requestFocus();
                    testimonyField.setError("Prayer Request cannot be empty");
                } else {
                    // Getting Today's Date
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date dateobj = new Date();
                    // Locale.US keeps the digits ASCII whatever the device locale. The pattern
                    // gives a four-digit year, a two-digit month and a two-digit day, joined by
                    // hyphens.
                    String deviceDate = df.format(dateobj);
                    submitPrayerRequest(email, prayerRequest, deviceDate);
                }

            }
        });
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                //Retrieving user input as String values from EditText fields
                String testimonyEmail = emailField.getText().toString();
                String testimonyPrayerRequest = testimonyField.getText().toString();


                if(testimonyPrayerRequest.isEmpty()){
                    testimonyField.requestFocus();
                    testimonyField.setError("Prayer Request cannot be empty");
                } else {
                    // Getting Today's Date
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date dateobj = new Date();
                    String testimonyDate = df.format(dateobj);


                    submitPrayerRequest(testimonyEmail, testimonyPrayerRequest, testimonyDate);

                }

                break;
        }

        return true;
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
