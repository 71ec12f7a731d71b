/*
 * Lets a signed-in user send a support inquiry. onCreate fills the name and email fields from the
 * "login" preferences and wires the submit button. A click with a non-empty inquiry stamps today's
 * date and calls sendInquiry. That method shows the progress bar, sends email, text and date to
 * the support endpoint asynchronously, and shows the server's message on reply, clearing the
 * inquiry on success. The progress bar is hidden again on a parsed reply, a parse error and a
 * failure.
 */
package com.calleto.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

import app.core.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Static, so it is shared by all instances of this activity; onCreate reassigns it each time.
     */
    private static SharedPreferences prefs;
    private ProgressBar progressBar;
    private EditText nameField, emailField, inquiryField;
    Button submitButton;
    TextView successMsg;

    /**
     * Only email, message and date are sent; the name field is shown but not read. The reply is
     * expected as an object whose "result" array holds entries with "msg" and "success".
     */
    public void sendInquiry(String email, String message, String deviceDate){
        progressBar.setVisibility(View.VISIBLE);

        // The values go as parameters, which the client encodes.
        String url = ApiUrls.SUPPORT_URL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new RequestParams("email", email, "msg", message, "device_date", deviceDate), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("result");

                    // Each entry is handled on its own, so several entries show several toasts; an
                    // empty array shows nothing and just hides the progress bar.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String msg = jsonObject.getString("msg");
                        String success = jsonObject.getString("success");

                        // "1" marks success, which also keeps the message on screen and empties
                        // the inquiry box; any other value only shows a toast.
                        if (success.equals("1")){
                            Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_SHORT).show();
                            successMsg.setVisibility(View.VISIBLE);
                            successMsg.setText(msg);
                            inquiryField.setText("");
                        }else {
                            Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_SHORT).show();


                        }

                    }

                    // Reached only when every entry parsed; a missing key jumps to the catch,
                    // which hides the bar itself.
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SupportActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_support);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // db
        new DatabaseHelper(this);

        BookHelper.applyRtlLayout(getWindow(), this);

        // shared pref
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // Both values default to null when nobody has signed in; the email field then starts empty
        // and must be typed.
        String userName = prefs.getString("userName", null);
        String userEmail = prefs.getString("userEmail", null);
        prefs.getString("profileId", null);

        // toolbar
        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle("ROR Care Team");
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // item
        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameField = findViewById(R.id.editText_name_edit_profile);
        emailField = findViewById(R.id.editText_email_edit_profile);
        inquiryField = findViewById(R.id.edt_support);
        successMsg = findViewById(R.id.success_msg);

        progressBar.setVisibility(View.GONE);
        nameField.setText(userName);
        emailField.setText(userEmail);



        // button
        submitButton = findViewById(R.id.btn_testimony);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read from the field at click time, so an edit by the user overrides
                // the stored one.
                String email = emailField.getText().toString();
                String message = inquiryField.getText().toString();

                // Only the empty string is rejected; an inquiry made of spaces passes through.
                if (message.isEmpty()){
                    inquiryField.requestFocus();
                    inquiryField.setError("Inquiry cannot be empty");
                }else{
                    // prepare the date inorder to add to API url parameer
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Locale.US keeps ASCII digits and the yyyy-MM-dd shape, a four-digit year
                    // then two-digit month and day, whatever the device locale.
                    String device_date = df.format(new java.util.Date());
                    // call api
                    sendInquiry(email, message, device_date);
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

        // Only the home arrow has an action, yet every item is reported as handled.
        if (item.getItemId() == android.R.id.home){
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
