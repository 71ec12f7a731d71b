/*
 * Shows a blog post from the "title", "date", "content" and "cta" extras, with the content
 * rendered as HTML. Nothing is fetched and nothing is kept.
 */
package com.calleto.Activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

/**
 * A blog post: its title, date, content and call to action, as its card handed them on.
 */
public class DynamicContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_content);
        ((TextView) findViewById(R.id.dyna_detail_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.dyna_detail_date)).setText(getIntent().getStringExtra("date"));
        ((TextView) findViewById(R.id.dyna_detail_content)).setText(Html.fromHtml(String.valueOf(getIntent().getStringExtra("content"))));
        ((TextView) findViewById(R.id.dyna_detail_cta)).setText(getIntent().getStringExtra("cta"));
    }
}
