package com.calleto.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

/**
 * Stand-in for the payment service's checkout, which can't be had here: it shows the payment page
 * that the "url" extra names and reports the payment unpaid, as billing stand-ins do.
 */
public class RaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        // With a WebViewClient set, links open inside this page instead of being handed to a
        // browser.
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra("url"));
        setTitle(R.string.payment_unpaid);
        // The result is always RESULT_CANCELED, so a caller never sees this checkout succeed.
        setResult(RESULT_CANCELED);
    }
}
