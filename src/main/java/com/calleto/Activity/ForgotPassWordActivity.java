/*
 * Takes an email address, checks its form and sends it to the forgot-password endpoint. The
 * server's message is shown, and the screen closes only when the returned status is "1".
 */
package com.calleto.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Asks the backend to send the password of an account to its email.
 */
public class ForgotPassWordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        final EditText emailField = findViewById(R.id.editText_email_forgot);
        Button sendButton = findViewById(R.id.button_send_forgot);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                // A text that doesn't match the platform's email pattern, an empty one included,
                // gets an error mark and sends no request.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError(getString(R.string.please_enter_email));
                    return;
                }
                // The address is Uri.encoded before it is appended, so characters such as '+' in
                // it survive the query.
                new AsyncHttpClient().get(ApiUrls.FORGOT_PASSWORD_URL + Uri.encode(email), null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject answer = new JSONObject(new String(responseBody));
                            Toast.makeText(ForgotPassWordActivity.this, answer.getString("msg"), Toast.LENGTH_LONG).show();
                            // Any other status keeps the screen open, so the user can correct the
                            // address and send again.
                            if (answer.getString("status").equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ForgotPassWordActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure only shows a toast, and the screen stays open.
                        Toast.makeText(ForgotPassWordActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
