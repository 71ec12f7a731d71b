package com.calleto.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

/**
 * Shows the app's name for a moment, then hands the launch on to the main screen with the
 * "action" extra it was started with.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Time on screen, in milliseconds, before the main screen starts.
     */
    static final long SHOW_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Posted to the main looper, so the main screen is started from the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                // The "action" extra is passed on as it is, null when the launch had none.
                intent.putExtra("action", getIntent().getStringExtra("action"));
                startActivity(intent);
                // Finished so that Back from the main screen does not return here.
                finish();
            }
        }, SHOW_MILLIS);
    }
}
