/*
 * Collects a payment amount and forwards it to RaveActivity together with the pricing values this
 * activity was started with. onCreate reads the mnt, yr, cur, country and threemonth extras and
 * the user's email from the "login" preferences. The pay button checks that the amount parses as
 * an int, builds a subscription URL from the email, the month value, the country and the device's
 * ANDROID_ID, and starts RaveActivity with all of these as extras. An amount that is not a whole
 * number shows an error on the field instead.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import app.core.db.DatabaseHelper;

public class PreRaveActivity extends AppCompatActivity  {
    Button payButton;
    String month,year, currency, country, threeMonth;
    String deviceId;
    /**
     * The same keys are used to read the incoming intent and to write the outgoing one, so
     * RaveActivity receives the values under the names they arrived with; url carries the built
     * subscription URL.
     */
    String keyMonth="mnt", keyYear = "yr", keyThreeMonth = "threemonth", keyCurrency = "cur", keyCountry = "country", keyUrl = "url";
    EditText amountField;
    private static SharedPreferences preferences;
    String userEmail;

    @Override

    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_rave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.give));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        amountField = (EditText) findViewById(R.id.edt_amount);

        BookHelper.applyRtlLayout(getWindow(), this);
        // ANDROID_ID is appended to the subscription URL as deviceid.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        DatabaseHelper mDbAdapter = new DatabaseHelper(this);


        new BookHelper(this);
        preferences = getSharedPreferences("login", MODE_PRIVATE);
        preferences.edit();
        userEmail = preferences.getString("userEmail", null);
        BookHelper.getTodayDate();


        preferences = getSharedPreferences("login", MODE_PRIVATE);
        String reason = preferences.getString("subscription_status", null);
        Log.e("check session -->", String.valueOf(reason));

        month = getIntent().getStringExtra(keyMonth);
        year = getIntent().getStringExtra(keyYear);
        currency = getIntent().getStringExtra(keyCurrency);
        country= getIntent().getStringExtra(keyCountry);
        threeMonth = getIntent().getStringExtra(keyThreeMonth);

        payButton=(Button) findViewById(R.id.btn_prem_1);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Parsing only validates: a NumberFormatException jumps to the catch before
                    // anything starts, and the original text is what gets passed on. "12" passes,
                    // while "12.5", an empty field or "3000000000" (beyond int range) fails.
                    Integer.parseInt(amountField.getText().toString());
                    // The URL's amount parameter carries the mnt extra, and the typed amount
                    // travels separately as AMOUNT. A null extra or email is appended as the text
                    // null.
                    String subscription_url = ApiUrls.backend("https://payments.example/subscription/mobile.php?email=")+userEmail+"&reason=monthly&amount="+month+"&country="+country+"&deviceid="+deviceId;


                    payButton.setTag(1);
                    Intent intent = new Intent(PreRaveActivity.this, RaveActivity.class);
                    intent.putExtra("AMOUNT",amountField.getText().toString());
                    intent.putExtra(keyMonth, month);
                    intent.putExtra(keyYear, year);
                    intent.putExtra(keyThreeMonth, threeMonth);
                    intent.putExtra(keyCurrency, currency);
                    intent.putExtra(keyCountry, country);
                    intent.putExtra(keyUrl, subscription_url);

                    startActivity(intent);

                } catch(NumberFormatException e) {

                    Toast.makeText(getBaseContext(), getString(R.string.please_enter_valid_amount), Toast.LENGTH_LONG).show();
                    // Display Error message
                    amountField.setError(getString(R.string.please_enter_valid_amount));
                    e.printStackTrace();
                }



            }
        });
    }

    @Override

    public void onResume() {
        super.onResume();

        Log.e("ON RESUME->", "app resumed");

    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
