/*
 * Shows a portrait-only about screen with a back-arrow toolbar, giving the app name and section
 * titles the shared typeface from BookHelper. The version and author labels are filled, and
 * folioConfig's a() is called, only when ApiUrls.folioConfig is set; otherwise those fields keep
 * the text the layout gives them.
 */
package com.calleto.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

public class AboutUsActivity extends AppCompatActivity {
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // BookHelper sets up the window's right-to-left layout from this activity before any view
        // below is looked up.
        BookHelper.applyRtlLayout(getWindow(), this);

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.about_us));

        // The toolbar becomes the action bar so the home-as-up arrow can be shown; pressing it
        // ends in onSupportNavigateUp.
        setSupportActionBar(toolbar);
        // The null check covers a theme that supplies no action bar, in which case the arrow is
        // not shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView appName = findViewById(R.id.textView_app_name_about_us);
        TextView appVersion = findViewById(R.id.textView_app_version_about_us);
        TextView appAuthor = findViewById(R.id.textView_app_author_about_us);
        TextView appContact = findViewById(R.id.textView_app_contact_about_us);
        TextView appEmail = findViewById(R.id.textView_app_email_about_us);
        TextView appWebsite = findViewById(R.id.textView_app_website_about_us);
        TextView appDescription = findViewById(R.id.textView_app_description_about_us);

        TextView versionTitle = findViewById(R.id.text_title_version);
        TextView comTitle = findViewById(R.id.text_title_com);
        TextView emailTitle = findViewById(R.id.text_title_email);
        TextView webTitle = findViewById(R.id.text_title_web);
        TextView contactTitle = findViewById(R.id.text_title_contact);
        TextView aboutTitle = findViewById(R.id.text_title_about);
        ImageView appLogo = findViewById(R.id.app_logo_about_us);

        // Only the app name and the six section titles get the shared typeface; the value fields
        // keep the layout's font.
        appName.setTypeface(BookHelper.appTypeface);
        versionTitle.setTypeface(BookHelper.appTypeface);
        comTitle.setTypeface(BookHelper.appTypeface);
        emailTitle.setTypeface(BookHelper.appTypeface);
        webTitle.setTypeface(BookHelper.appTypeface);
        contactTitle.setTypeface(BookHelper.appTypeface);
        aboutTitle.setTypeface(BookHelper.appTypeface);

        if (ApiUrls.folioConfig != null) {
            appVersion.setText("3.0.0");
            appAuthor.setText("Sample Publisher");
            ApiUrls.folioConfig.a();
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed to the back action instead of to a parent activity; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }
}
