/*
 * Shows a live camera scanner for QR codes and opens what a scanned code holds as a link, or shows
 * its text when no app takes it. The scanner view is made in onCreate. It is started with the
 * current flash and auto-focus choices in onResume, and stopped in onPause and onDestroy. On
 * Android 6.0 and later the camera permission is checked in onCreate and onResume, and it is asked
 * for at most once while an instance lives. Two menu entries toggle flash and auto-focus and keep
 * their titles in step with the state.
 */
package com.calleto.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.zxing.Result;
import com.calleto.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Flash starts off and auto-focus on, unless a saved bundle carries FLASH_STATE and
     * AUTO_FOCUS_STATE; onResume applies both each time the camera starts.
     */
    private boolean flashOn;
    private boolean autoFocusOn;
    private ZXingScannerView scannerView;
    // The camera is asked for once a visit, so a refusal does not bring the question back.
    private boolean cameraAsked;

    /**
     * Called from onCreate after setContentView, because the toolbar is looked up in that layout;
     * setSupportActionBar runs first, so getSupportActionBar is not null here.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.scanner_toolbar);
        toolbar.setTitle("QR code Scanner");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        if (state != null) {
            flashOn = state.getBoolean("FLASH_STATE", false);
            autoFocusOn = state.getBoolean("AUTO_FOCUS_STATE", true);
        } else {
            flashOn = false;
            autoFocusOn = true;
        }

        setContentView(R.layout.scanner);
        setupToolbar();

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // The scanner goes inside the layout's content frame, so the toolbar stays above it.
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);

        // Before Android 6.0 the permission comes with the install, so no check is made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCameraPermission()) {
                Toast.makeText(this, "Permission is granted!", Toast.LENGTH_LONG).show();
            }
            else {
                requestCameraPermission();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;

        // Titles follow the current state, so a restored choice shows correctly; setShowAsAction
        // with 0 keeps both items in the overflow menu.
        if(flashOn) {
            item = menu.add(0, R.id.menu_flash, 0, R.string.flash_on);
        } else {
            item = menu.add(0, R.id.menu_flash, 0, R.string.flash_off);
        }
        MenuItemCompat.setShowAsAction(item, 0);

        if(autoFocusOn) {
            item = menu.add(0, R.id.menu_auto_focus, 0, R.string.auto_focus_on);
        } else {
            item = menu.add(0, R.id.menu_auto_focus, 0, R.string.auto_focus_off);
        }
        MenuItemCompat.setShowAsAction(item, 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scannerView.stopCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_flash:
                // Each tap flips the flag, renames the item to match and applies the new value to
                // the running camera.
                flashOn = !flashOn;
                if(flashOn) {
                    item.setTitle(R.string.flash_on);
                } else {
                    item.setTitle(R.string.flash_off);
                }
                scannerView.setFlash(flashOn);
                return true;
            case R.id.menu_auto_focus:
                autoFocusOn = !autoFocusOn;
                if(autoFocusOn) {
                    item.setTitle(R.string.auto_focus_on);
                } else {
                    item.setTitle(R.string.auto_focus_off);
                }
                scannerView.setAutoFocus(autoFocusOn);
                return true;
        }
        // The up arrow starts the main screen, and finishAffinity closes this activity and those
        // below it in the task, so back does not return here.
        if (item.getItemId() == android.R.id.home) {
            Log.e("here", "here gone R");
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finishAffinity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground, and onResume starts it
        // again.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs after onCreate and again when the permission dialog closes, so a grant starts
            // the camera on that resume.
            if (hasCameraPermission()) {
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                scannerView.setResultHandler(this);
                scannerView.startCamera();
                scannerView.setFlash(flashOn);
                scannerView.setAutoFocus(autoFocusOn);
            }
            else if (!cameraAsked) {
                requestCameraPermission();
            }
        }

    }

    @Override
    public void handleResult(Result result) {
        final String myResult = result.getText();

        // The scanned text is read as a URI: text with a web scheme opens in a browser, while
        // plain text usually finds no app and falls to the catch below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myResult));
        // The browsable category and the cleared component and selector leave only apps that
        // accept links from a browser, so a code cannot pick a specific component to start.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app opens it, so the code's text is shown.
            Toast.makeText(this, myResult, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only PERMISSION_GRANTED counts; any other result gives false.
     */
    private boolean hasCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    private void requestCameraPermission() {
        // Set before the request, so the onResume that follows onCreate does not send a second
        // one.
        cameraAsked = true;
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
    }
}
