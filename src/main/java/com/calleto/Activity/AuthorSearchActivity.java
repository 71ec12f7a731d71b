/*
 * Shows the books matching an author search. onCreate reads the search text and type id from the
 * launching Intent, sets up the toolbar and the RecyclerView, and starts the first load if the
 * network is available. loadAuthorBooks empties the shared static list, requests the search
 * endpoint, and parses the JSON array "EBOOK_APP" into BookItem2 objects in that list. It then
 * binds one of two adapters, chosen by the mode flag. The two layout buttons and swipe-to-refresh
 * change the layout manager or the flag and then call loadAuthorBooks again, each after its own
 * network check.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.LatestGridAdapter;
import app.adapter.BookListAdapter;
import app.books.model.BookItem2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout manager and the adapter are set in separate places: the click handlers set the
 * manager right away, but loadAuthorBooks sets the adapter only after a successful parse.
 */
public class AuthorSearchActivity extends AppCompatActivity {

    /**
     * Static and shared: every load clears and refills this same list, and both adapters are
     * handed this instance; the bound adapter is told when a load empties it.
     */
    public static List<BookItem2> authorBooks;
    /**
     * Each of these holds the adapter from the most recent successful load in its mode. It stays
     * null until a parse succeeds in that mode, which is why onResume checks for null.
     */
    private LatestGridAdapter gridAdapter;
    private BookListAdapter listAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ImageView gridViewButton, listViewButton;
    public Toolbar toolbar;
    private TextView itemCountText;
    /**
     * True while the linear layout is shown. In that state loadAuthorBooks builds the
     * LatestGridAdapter. When false, a three-column GridLayoutManager is shown with the
     * BookListAdapter.
     */
    private boolean gridMode = true;
    LinearLayout mainLayout;
    /**
     * Both come from Intent extras ("searchText" and "TypeId"). The type id is appended to the
     * request URL, and the text is sent as the search_author_text parameter.
     */
    String searchText,searchTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_folio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(),AuthorSearchActivity.this);
        Intent intent = getIntent();
        searchText = intent.getStringExtra("searchText");
        searchTypeId = intent.getStringExtra("TypeId");
        // Initialize the search results list
        authorBooks = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(getString(R.string.search_title));

        //setting Toolbar as ActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //setting layout and views
        gridViewButton = findViewById(R.id.imageView_gridView_search);
        listViewButton = findViewById(R.id.imageView_listView_search);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh_search);
        progressBar = findViewById(R.id.progresbar_search);
        recyclerView = findViewById(R.id.recyclerView_search);
        itemCountText = findViewById(R.id.textView_number_ofItem_search);
        mainLayout = findViewById(R.id.linearLayout_main);
        // The BookHelper.isSearching flag picks between the compact and the regular styling helper
        // for the main layout.
        if (BookHelper.isSearching){
            BookHelper.stylizeLayoutCompact(mainLayout, AuthorSearchActivity.this);
        }else {
            BookHelper.stylizeLayout(mainLayout, AuthorSearchActivity.this);
        }
        // The list icon starts highlighted to match the initial state: a LinearLayoutManager with
        // gridMode true.
        listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
        //	recyclerView
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AuthorSearchActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        //swipe refreshing
        swipeRefreshLayout.setColorSchemeResources(R.color.toolbar);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (BookHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
                    loadAuthorBooks(gridMode);
                } else {
                    Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                // The refresh spinner is stopped at once because the request is asynchronous; the
                // progress bar shows the load instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //set Grid Adapter  Button
        gridViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // False makes loadAuthorBooks build a BookListAdapter, which is paired here with
                // the three-column GridLayoutManager.
                gridMode = false;
                gridViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_hov));
                listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
                GridLayoutManager glm = new GridLayoutManager(AuthorSearchActivity.this, 3);
                recyclerView.setLayoutManager(glm);
                recyclerView.setFocusable(false);
                if (BookHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
                    loadAuthorBooks(gridMode);
                } else {
                    Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set List Adapter  Button
        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting this to true selects LatestGridAdapter in loadAuthorBooks, to pair with
                // the LinearLayoutManager set below.
                gridMode = true;
                gridViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
                listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AuthorSearchActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setFocusable(false);
                if (BookHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
                    loadAuthorBooks(gridMode);
                } else {
                    Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //check network connection
        if (BookHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
            // The first load runs with gridMode true, so the initial screen is the linear layout
            // with a LatestGridAdapter.
            loadAuthorBooks(gridMode);
            gridMode = true;
        } else {
            Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. The method returns true for every item, so it consumes all menu
        // selections, not only home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Only the adapter matching the current mode is notified, so the visible list is redrawn
        // from the shared list when the activity returns to the foreground.
        if (gridMode) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * The parameter shadows the field. Its value is fixed when the call is made, so the response
     * handler builds the adapter for the mode that was in effect when the request started.
     */
    public void loadAuthorBooks(final boolean gridMode) {

        // The list is emptied before the request, and the bound adapter is told. On failure or a
        // parse error it stays empty.
        authorBooks.clear();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // The progress bar shown here is hidden again in three places: after the adapter is set,
        // in the JSONException handler, and in onFailure.
        progressBar.setVisibility(View.VISIBLE);
        // the search text goes as a parameter, which the client encodes after it has tidied the
        // address, so that characters like '&' or '#' cannot alter the query
        String url = ApiUrls.SEARCH_AUTHOR_URL + this.searchTypeId;
        // A new client is created for each load.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new RequestParams("search_author_text", this.searchText), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The bytes are decoded with the platform default charset, both for the log and
                // for parsing.
                Log.d("Response",new String(response));
                String result = new String(response);
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(result);
                    // Any missing key in the response, at the top level or in an item, throws
                    // JSONException. That ends the whole parse, so no adapter is set.
                    JSONArray jsonArray = jsonObject.getJSONArray("EBOOK_APP");
                    // Books are appended to authorBooks in the same order as the response array.
                    for (int j = 0; j < jsonArray.length(); ++j)
                    {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                        String bookId = jsonObject2.getString("id");
                        String bookCatId = jsonObject2.getString("cat_id");
                        String bookTitle = jsonObject2.getString("book_title");
                        String bookDescription = jsonObject2.getString("book_description");
                        String bookImgUrl = jsonObject2.getString("book_cover_img");
                        String bookBackgroundImgUrl=jsonObject2.getString("book_bg_img");
                        String bookFileType = jsonObject2.getString("book_file_type");
                        String totalRate = jsonObject2.getString("total_rate");
                        String rateAvg = jsonObject2.getString("rate_avg");
                        String bookViews = jsonObject2.getString("book_views");

                        String authorId = jsonObject2.getString("author_id");
                        String authorName = jsonObject2.getString("author_name");
                        String categoryName = jsonObject2.getString("category_name");

                        // The cover and background image values are turned into full addresses by
                        // prefixing ApiUrls.IMAGE_URL. For example, a cover value "a.jpg" becomes
                        // IMAGE_URL followed by "a.jpg".
                        BookItem2 book = new BookItem2(bookId, bookCatId, bookTitle, bookDescription, ApiUrls.IMAGE_URL + bookImgUrl,ApiUrls.IMAGE_URL+bookBackgroundImgUrl, bookFileType, totalRate, rateAvg, bookViews,authorId,authorName,categoryName);

                        authorBooks.add(book);
                    }

                    // The count label is the list size, a space, and the R.string.iteam text. For
                    // example, 12 parsed books give "12 " followed by that string.
                    itemCountText.setText(authorBooks.size() + " " + getResources().getString(R.string.iteam));
                    itemCountText.setTypeface(BookHelper.appTypeface);

                    // Every successful load creates a new adapter over the same list object and
                    // replaces both the field and the RecyclerView's adapter.
                    if (gridMode) {
                        gridAdapter = new LatestGridAdapter(AuthorSearchActivity.this, authorBooks,"authorsearch");
                        recyclerView.setAdapter(gridAdapter);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        listAdapter = new BookListAdapter(AuthorSearchActivity.this, authorBooks,"authorsearch");
                        recyclerView.setAdapter(listAdapter);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // This clears the books added before the item that failed to parse. The
                    // previously bound adapter is not notified of this clear.
                    authorBooks.clear();
                    progressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // On an HTTP failure the list stays as cleared at the start of the load, and the
                // count label keeps the text from the previous load.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
