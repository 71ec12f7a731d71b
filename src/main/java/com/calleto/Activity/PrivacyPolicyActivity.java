/*
 * Shows the privacy-policy screen with a toolbar whose up button goes back. On creation it binds
 * the policy text view and, if ApiUrls holds a ReaderConfig, calls its load method.
 */
package com.calleto.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import core.data.config.ReaderConfig;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private TextView policyText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), this);



        toolbar = findViewById(R.id.toolbar_privacy_policy);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        policyText = findViewById(R.id.textview_privacy_policy);



        // The config is static state held by ApiUrls and may be null; load is called only when it
        // is present.
        ReaderConfig config = ApiUrls.folioConfig;
        if (config != null) {
            config.load();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
