/*
 * Routes app start to the next screen. A flag in the "greet_once_13" preferences, read as true
 * when absent, selects first-run handling. On a first run, a network connection opens the
 * onboarding screen and no connection opens the no-internet screen. Later runs open the splash
 * screen and pass on any notification click action. Each branch finishes this activity, so it does
 * not stay in the back stack.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.Util.BookHelper;

public class LaunchActivity extends AppCompatActivity {
    SharedPreferences prefs;
    String clickAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            Log.e("value=", String.valueOf(getIntent().getExtras().get("click_action")));
            // String.valueOf turns a missing key into the text "null"; with no extras at all the
            // field stays null.
            clickAction = String.valueOf(getIntent().getExtras().get("click_action"));
        }

        prefs = getSharedPreferences("greet_once_13", MODE_PRIVATE);
        Boolean firstRun = prefs.getBoolean("have_not_seen", true);

        if (firstRun) {



            // check if a user has internet connection
            if (BookHelper.isNetworkAvailable(this)) {
                    /* Prompt onboarding for new user */
                Log.e("PREF", "TRUE");

                startActivity(new Intent(this, OnBoardingActivity.class));

                finish();

            }else{

                Log.e("internet==>","NO INTERNET");
                startActivity(new Intent(this, InternetActivity.class));
                finish();
            }

        } else {
            Log.e("PREF", "FALSE");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("action", clickAction);
            Log.e("intent->", clickAction + " 1");

            startActivity(intent);
            finish();
        }

    }
}
