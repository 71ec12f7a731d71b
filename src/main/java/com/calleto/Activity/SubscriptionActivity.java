/*
 * Fetches the signed-in user's subscription record from the backend, using the email kept in the
 * "login" preferences, and shows either a premium or a subscribe message depending on its status.
 * The status is saved back into those preferences under "subscription_status". The subscribe
 * button starts disabled and is enabled only once a reply arrives whose status is not "active". A
 * click passes five plan fields from that same reply to PreRaveActivity as intent extras. A
 * network failure or a reply that does not parse only shows a toast.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
 * The user's subscription: asks the backend for its status and plans, keeps the status, and hands
 * the chosen plan's prices to the giving screen.
 */
public class SubscriptionActivity extends AppCompatActivity {

    private TextView statusText;
    private Button subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        statusText = findViewById(R.id.text_subscription_status);
        subscribeButton = findViewById(R.id.button_subscribe);
        // Kept disabled until a reply arrives, because the click listener needs the parsed plan
        // and is attached only in onSuccess.
        subscribeButton.setEnabled(false);
        final SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        // When no email is stored, String.valueOf turns the null into the text "null", which is
        // then encoded into the query instead of the request failing.
        String url = ApiUrls.BASE_URL + "api_subscriptions.php?email=" + Uri.encode(String.valueOf(prefs.getString("userEmail", null)));
        new AsyncHttpClient().get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The whole body is parsed as one JSON object; the click listener below
                    // captures this object, so the extras are read from it at click time.
                    final JSONObject plan = new JSONObject(new String(responseBody));
                    String status = plan.getString("status");
                    // commit() writes synchronously before returning, so the saved status is on
                    // disk before the views are updated.
                    prefs.edit().putString("subscription_status", status).commit();
                    statusText.setText(getString(status.equals("active") ? R.string.premium_txt : R.string.subscription_txt));
                    // The comparison is exact and case-sensitive, so any status other than exactly
                    // "active", such as "Active" or "expired", enables subscribing.
                    subscribeButton.setEnabled(!status.equals("active"));
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SubscriptionActivity.this, PreRaveActivity.class);
                            // optString yields an empty string for a missing key, so the next
                            // screen always receives all five extras, some of them possibly empty.
                            for (String key : new String[]{"mnt", "yr", "threemonth", "cur", "country"}) {
                                intent.putExtra(key, plan.optString(key));
                            }
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no "status"; the button then stays
                    // disabled and has no listener.
                    Toast.makeText(SubscriptionActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failed request, whatever its status code, gets the same message and leaves
                // the button disabled.
                Toast.makeText(SubscriptionActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
