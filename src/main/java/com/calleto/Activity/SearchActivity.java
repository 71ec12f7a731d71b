/*
 * Runs one search request for the "search" extra and lists the matching books, parsed by
 * BookItem2.listFrom, in a vertical list. The empty-state text is shown when nothing comes back,
 * when the body fails to parse or when the request fails.
 */
package com.calleto.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BookListAdapter;
import app.books.model.BookItem2;
import cz.msebera.android.httpclient.Header;

/**
 * The store's books whose title or author holds the "search" text.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // With no "search" extra, the query is null. The title then reads "…: null", and
        // String.valueOf sends the word "null" as the search.
        String query = getIntent().getStringExtra("search");
        ((TextView) findViewById(R.id.text_search_title)).setText(getString(R.string.search_title) + ": " + query);
        final ProgressBar progressBar = findViewById(R.id.progressbar_search);
        final TextView emptyText = findViewById(R.id.text_search_empty);
        final RecyclerView list = findViewById(R.id.recyclerView_search);
        list.setLayoutManager(new LinearLayoutManager(this));
        AsyncHttpClient client = new AsyncHttpClient();
        // The query is encoded here, so the client must not decode the address and split it at a '&'.
        client.setURLEncodingEnabled(false);
        client.get(ApiUrls.SEARCH_TEXT_URL + Uri.encode(String.valueOf(query)), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                // The list starts empty, so a parse error leaves zero books instead of a null
                // list.
                List<BookItem2> books = new ArrayList<>();
                try {
                    books = BookItem2.listFrom(new String(responseBody));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set even when the list is empty, and in that case the empty text
                // stands in for the list.
                emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
                list.setAdapter(new BookListAdapter(SearchActivity.this, books, "search"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // On failure no adapter is set, and only the empty text is shown.
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
