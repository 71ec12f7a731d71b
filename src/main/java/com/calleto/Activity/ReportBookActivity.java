/*
 * Shows one book's cover, title and author, taken from the launching intent's extras, and lets the
 * user send a written report about it. The submit button checks the text and the network before
 * anything is sent. submitReport then sends the report in a GET request with the signed-in profile
 * id and the book id. If an entry in the reply has success "1", the server's message is shown and
 * the screen closes. If the request fails, the text goes back into the field.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBookActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Filled from the extras "BookId", "BookName", "BookAuthor" and "BookImage", and any missing
     * one is null; bookId is later put into the report address.
     */
    String bookId, bookName, bookAuthor, bookImage;
    private BookHelper bookHelper;
    TextView titleTV, authorTV, toolbarTitle;
    EditText issuedEDT;
    Button buttonSubmit;
    RoundedImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_book);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), this);

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.report_book_toolbar_title));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Built here because the click handler reads the saved profile id from its loginPrefs.
        bookHelper = new BookHelper(this);
        Intent intent = getIntent();
        bookId = intent.getStringExtra("BookId");
        bookName = intent.getStringExtra("BookName");
        bookAuthor = intent.getStringExtra("BookAuthor");
        bookImage = intent.getStringExtra("BookImage");

        titleTV = findViewById(R.id.textView_title_latest_gridview_adapter);
        authorTV = findViewById(R.id.textView_author_latest_gridview_adapter);
        imageView = findViewById(R.id.imageView_latest_gridview_adapter);
        issuedEDT = findViewById(R.id.editIssue);
        buttonSubmit = findViewById(R.id.btn_submit);
        toolbarTitle = findViewById(R.id.text_title);
        titleTV.setTypeface(BookHelper.appTypeface);
        toolbarTitle.setTypeface(BookHelper.appTypeface);
        buttonSubmit.setTypeface(BookHelper.appTypeface);


        // The cover loads from the image extra into the rounded view, and the placeholder drawable
        // shows until the image arrives.
        Glide.with(getApplicationContext()).load(bookImage).placeholder(R.drawable.placeholder_portable).into(imageView);
        authorTV.setText(getString(R.string.author_by) + " " + bookAuthor);
        titleTV.setText(bookName);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error left from an earlier tap, so the error shows only while the
                // field is still empty.
                issuedEDT.setError(null);
                String issue = issuedEDT.getText().toString();
                // Only the empty string is refused, so a report made of spaces alone passes this
                // check.
                if (issue.isEmpty()) {
                    issuedEDT.requestFocus();
                    issuedEDT.setError(getResources().getString(R.string.please_enter_comment));
                } else if (BookHelper.isNetworkAvailable(ReportBookActivity.this)) {
                    issuedEDT.clearFocus();
                    // The field is emptied before the request goes out; onFailure in submitReport
                    // restores it from the message it was given.
                    issuedEDT.getText().clear();
                    // The profile id comes from the login preferences, and the lookup gives null
                    // when no id is saved.
                    submitReport(bookHelper.loginPrefs.getString(bookHelper.profileIdKey, null), issue);
                } else {
                    Toast.makeText(ReportBookActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the address from the profile id and the field bookId, so it must run after onCreate
     * has read the extras. The handler's callbacks run when the request finishes, after this
     * method has returned.
     */
    public void submitReport(String id, final String message) {
        String url = ApiUrls.BOOK_REPORT_URL + id + "&email==&report_book_id=" + bookId;
        AsyncHttpClient client = new AsyncHttpClient();
        // The report goes as a parameter, which the client encodes after it has tidied the address.
        client.get(url, new RequestParams("report", message), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset and then read as an object
                // holding an "EBOOK_APP" array.
                String response = new String(bytes);
                Log.d("Response", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.getJSONArray("EBOOK_APP");
                    // Each entry is checked on its own; an entry whose success is not "1" shows
                    // nothing, and the screen stays open.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String msg = object.getString("msg");
                        String success = object.getString("success");
                        if (success.equals("1")) {
                            Toast.makeText(ReportBookActivity.this, msg, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON is only logged, so the user sees no
                    // message and stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The report was not sent: it goes back in the field, to be sent again.
                issuedEDT.setText(message);
                Toast.makeText(ReportBookActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button and returns to the screen that opened
        // this one.
        onBackPressed();
        return true;
    }

}
