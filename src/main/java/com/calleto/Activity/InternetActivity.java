/*
 * Shows two buttons for when there is no connection: cancel simply closes this screen, while try
 * again opens LaunchActivity and closes this one.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

public class InternetActivity extends AppCompatActivity {
    Button tryAgainButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        tryAgainButton = findViewById(R.id.btn_tryagain);
        cancelButton = findViewById(R.id.btn_cancelnow);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View view) {
         // Finishing after starting LaunchActivity removes this screen from the back stack, so
         // going back does not return here.
         Intent intent= new Intent(InternetActivity.this, LaunchActivity.class);
         startActivity(intent);
         finish();
     }
 });
    }
}
