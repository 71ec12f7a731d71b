/*
 * Lists the books of one category or one author, chosen by the intent's type extra, under an
 * author header with a picture, a city and an expandable description. onCreate reads the
 * toolbarTitle, id and type extras, wires the views, then calls loadAuthor when the network is up,
 * and a swipe-to-refresh repeats that call. loadAuthor empties the shared static
 * ApiUrls.listedBooks, fetches JSON over HTTP, refills that list and binds a new BookListAdapter
 * to it. Submitting a query in the toolbar's search view opens SearchActivity.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.BookListAdapter;
import app.books.model.BookItem2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorCategoryListActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Intent extras read once in onCreate: the toolbar title, the id appended to the request URL,
     * and the type that picks the category or author URL.
     */
    private String toolbarTitle;
    private String categoryId;
    private String type;

    TextView moreButton;
    TextView representText;

    private boolean forceRefresh = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful load; loadAuthor and onResume both check for that before
     * notifying it.
     */
    private BookListAdapter adapter;
    LinearLayout mainLayout;

    ImageView authorImage;
    TextView authorNameView;
    TextView authorCityView;
    ExpandableTextView descriptionView;
    public MenuItem searchMenuItem;

    /**
     * Header values taken from the top level of the last parsed response and shown above the book
     * list.
     */
    String authorId;
    String authorName;
    String authorCity;
    String authorDescription;
    String authorImageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_author_category);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), this);

        Intent intent = getIntent();
        // getStringExtra returns null for any extra the caller did not put in the intent.
        toolbarTitle = intent.getStringExtra("toolbarTitle");
        categoryId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");

        toolbar = findViewById(R.id.toolbar_sub_category);
        toolbar.setTitle(toolbarTitle);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefresh_latest_fragment);
        progressBar = findViewById(R.id.progresbar_sub_category);
        recyclerView = findViewById(R.id.recyclerView_sub_category);
        mainLayout = findViewById(R.id.linearLayout_main);
        recyclerView.setNestedScrollingEnabled(false);
        moreButton = findViewById(R.id.text_view_more);
        representText = findViewById(R.id.text_represent);
        representText.setTypeface(BookHelper.appTypeface);
        moreButton.setTypeface(BookHelper.appTypeface);

        // The shared isSearching flag picks the compact styling of the main layout; otherwise the
        // normal styling is applied.
        if (BookHelper.isSearching) {
            BookHelper.stylizeLayoutCompact(mainLayout, this);
        } else {
            BookHelper.stylizeLayout(mainLayout, this);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);

        authorImage = findViewById(R.id.imageView_authorName_author_adapter);
        authorNameView = findViewById(R.id.textView_name_latestListView_adapter);
        authorCityView = findViewById(R.id.textView_author_latestListView_adapter);
        descriptionView = findViewById(R.id.textViewDescription);
        // Expanding and collapsing the description animate over 750 ms and overshoot slightly past
        // their end size before settling.
        descriptionView.setAnimationDuration(750L);
        descriptionView.setInterpolator(new OvershootInterpolator());
        descriptionView.setExpandInterpolator(new OvershootInterpolator());
        descriptionView.setCollapseInterpolator(new OvershootInterpolator());

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.setText(descriptionView.isExpanded() ? R.string.text_load_more : R.string.text_load_less);
                descriptionView.toggle();
            }
        });

        // Whether to expand or collapse follows the view's current state, and the label then names
        // the opposite action: load less while expanded, load more while collapsed.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (descriptionView.isExpanded()) {
                    descriptionView.collapse();
                    moreButton.setText(R.string.text_load_more);
                } else {
                    descriptionView.expand();
                    moreButton.setText(R.string.text_load_less);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.toolbar);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, only a toast is shown and the current rows are left as they are.
                if (BookHelper.isNetworkAvailable(AuthorCategoryListActivity.this)) {
                    loadAuthor(forceRefresh);
                } else {
                    Toast.makeText(AuthorCategoryListActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                // This runs as soon as loadAuthor has only started its request, so the swipe
                // spinner hides at once and the progress bar tracks the load instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The first load happens here only when online; offline, the list stays empty until a
        // swipe refresh succeeds.
        if (BookHelper.isNetworkAvailable(this)) {
            loadAuthor(forceRefresh);
            forceRefresh = true;
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the contents of the static ApiUrls.listedBooks. The list is cleared first so that a
     * refresh does not append a second copy of the books, and the bound adapter is told.
     */
    public void loadAuthor(boolean forceRefresh) {
        // Clearing and notifying before the request makes the old rows disappear at once, and they
        // stay gone if the request fails.
        ApiUrls.listedBooks.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.VISIBLE);

        String url;
        // For example, type "category" with id "7" requests CATEGORY_BOOKS_URL + "7"; any other
        // type requests AUTHOR_BOOKS_URL + "7".
        if (type.equals("category")) {
            url = ApiUrls.CATEGORY_BOOKS_URL + categoryId;
        } else {
            url = ApiUrls.AUTHOR_BOOKS_URL + categoryId;
        }
        // The handler is created on the main thread, so loopj posts its callbacks back to it,
        // which lets them update views directly.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The body is decoded with the platform default charset, once for the log and once
                // for parsing.
                Log.d("Response", new String(binaryData));
                String result = new String(binaryData);
                try {
                    // getString throws for any missing key. In that case the whole response is
                    // dropped and the list is left empty.
                    JSONObject jsonObject = new JSONObject(result);
                    authorId = jsonObject.getString("author_id");
                    authorName = jsonObject.getString("author_name");
                    authorCity = jsonObject.getString("author_city_name");
                    authorDescription = jsonObject.getString("author_description");
                    authorImageUrl = jsonObject.getString("author_image");

                    // Books come from the EBOOK_APP array; an empty array leaves the list empty
                    // but still fills the author header.
                    JSONArray jsonArray = jsonObject.getJSONArray("EBOOK_APP");
                    BookItem2 bookItem;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject book = jsonArray.getJSONObject(i);

                        String id = book.getString("id");
                        String title = book.getString("book_title");
                        String description = book.getString("book_description");
                        String coverImage = book.getString("book_cover_img");
                        String bookType = book.getString("book_file_type");
                        String totalRate = book.getString("total_rate");
                        String rateAvg = book.getString("rate_avg");
                        String totalView = book.getString("book_views");
                        // This local hides the field only inside the loop, so the header below
                        // still shows the top-level author_name.
                        String authorName = book.getString("author_name");
                        // Cover paths are relative: "a.jpg" becomes IMAGE_URL + "a.jpg", whereas
                        // author_image is loaded exactly as received.
                        bookItem = new BookItem2(id, title, description, ApiUrls.IMAGE_URL + coverImage, bookType, totalRate, rateAvg, totalView, authorName);
                        ApiUrls.listedBooks.add(bookItem);
                    }

                    // Loading through the application context ties the image request to the
                    // application, not to this activity's lifecycle.
                    Glide.with(getApplicationContext())
                            .load(authorImageUrl)
                            .placeholder(R.drawable.placeholder_portable)
                            .into(authorImage);

                    authorNameView.setText(authorName);
                    authorNameView.setTypeface(BookHelper.appTypeface);
                    authorCityView.setText(authorCity);
                    // The description is sent as HTML markup and is rendered here as styled text.
                    descriptionView.setText(Html.fromHtml(authorDescription));
                    // A new adapter is bound after each successful load, over the same static list
                    // that was just refilled.
                    adapter = new BookListAdapter(AuthorCategoryListActivity.this, ApiUrls.listedBooks, "latest");
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ApiUrls.listedBooks.clear();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // On a network failure only the progress bar is hidden; the list stays empty from
                // the clear at the start of loadAuthor.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        searchMenuItem = menu.findItem(R.id.ic_searchView);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting opens SearchActivity with the query in the "search" extra; returning
                // false lets the SearchView run its own submit handling too.
                startActivity(new Intent(AuthorCategoryListActivity.this, SearchActivity.class).putExtra("search", query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks every text change as handled, so typing does nothing here
                // and only a submit acts.
                return true;
            }
        });

        // Both callbacks return true, which lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only home does anything, going back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        // The adapter's data is the shared static list, so it is notified on each return to the
        // screen to make the rows match that list's current contents.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }
}
