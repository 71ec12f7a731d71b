package com.calleto.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calleto.R;

public class ScannerActivity2 extends AppCompatActivity {

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.scanner_toolbar);
        toolbar.setTitle("QR code Scanner");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.e("here", "here gone R");
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finishAffinity();
        }
        return super.onOptionsItemSelected(item);
    }
}
