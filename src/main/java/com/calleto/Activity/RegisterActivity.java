/*
 * Checks the name, email and password fields, then sends them as form parameters to the register
 * endpoint. The server's message is shown, and a status of "1" closes the screen so that the
 * previous screen comes back.
 */
package com.calleto.Activity;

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
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Creates an account (name, email, password) on the backend, then goes back to the sign-in screen.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        final EditText nameField = findViewById(R.id.editText_name_register);
        final EditText emailField = findViewById(R.id.editText_email_register);
        final EditText passwordField = findViewById(R.id.editText_password_register);
        Button registerButton = findViewById(R.id.button_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                // Unlike the name and email, the password is not trimmed, so leading and trailing
                // spaces are kept and sent.
                String password = passwordField.getText().toString();
                // The checks run in field order, and only the first failing field is marked. A
                // blank name is reported even if the email is also bad.
                if (name.isEmpty()) {
                    nameField.setError(getString(R.string.please_enter_name));
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError(getString(R.string.please_enter_email));
                } else if (password.isEmpty()) {
                    passwordField.setError(getString(R.string.please_enter_password));
                } else {
                    // The request is sent only when all three checks pass.
                    register(name, email, password);
                }
            }
        });
    }

    private void register(String name, String email, String password) {
        // The account's fields, the password among them, go in the body of a POST, never in the address.
        RequestParams params = new RequestParams("fullname", name, "email", email, "password", password);
        new AsyncHttpClient().post(ApiUrls.REGISTER_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject answer = new JSONObject(new String(responseBody));
                    Toast.makeText(RegisterActivity.this, answer.getString("msg"), Toast.LENGTH_LONG).show();
                    // Any status other than "1" leaves the form filled in, so it can be corrected
                    // and sent again.
                    if (answer.getString("status").equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks "msg" or "status", shows a parse-error
                    // toast and keeps the screen.
                    Toast.makeText(RegisterActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(RegisterActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
