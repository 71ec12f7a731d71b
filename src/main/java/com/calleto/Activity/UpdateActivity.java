/*
 * Shows an update prompt whose title, text and kind come from the launching intent. The "Update
 * now" button opens the app's store listing, falling back to the web store page when no app
 * handles the market link. The "Not now" button closes the prompt, but it is hidden when the kind
 * is "forced".
 */
package com.calleto.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

public class UpdateActivity extends AppCompatActivity {
    Button updateNowButton, notNowButton;
    TextView titleText, contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // The caller must supply UPDATE_TYPE, since it is dereferenced below and a missing extra
        // throws there; title and content may be absent.
        String updateType = getIntent().getStringExtra("UPDATE_TYPE");
        String updateTitle = getIntent().getStringExtra("UPDATE_TITLE");
        String updateContent = getIntent().getStringExtra("UPDATE_CONTENT");

        updateNowButton = findViewById(R.id.btn_updatenow);
        notNowButton = findViewById(R.id.btn_notnow);
        contentText = findViewById(R.id.pg_small);
        titleText = findViewById(R.id.pg_title);

        contentText.setText(updateContent);
        titleText.setText(updateTitle);

        // Only the exact text "forced" hides the dismiss button; any other value lets the user
        // close the prompt.
        if(updateType.equals("forced")){
            notNowButton.setVisibility(View.GONE);
        }else{
            notNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }



        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=com.calleto");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store screen starts in a task of its own and is not kept in history once the
                // user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // no store app installed, open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.calleto")));
                }
            }
        });


    }
}
