/*
 * Builds the home screen from several sources and reveals each card only once its data has
 * arrived. onCreateView looks up the views, hides the video and daily-article cards, and sets up
 * the two horizontal lists. If the helper reports a network, it also reads categories from the
 * bundled home.txt asset and starts the book and banner downloads. onViewCreated first shows any
 * stored daily article, then requests a fresh one and the featured video. Downloaded items go into
 * three static lists, which the adapters read, and a runnable that re-posts itself keeps rotating
 * the banner pager.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.ornolfr.ratingview.RatingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.Activity.SearchActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.Activity.WatchActivity;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.AppUtils;
import com.calleto.Util.BookHelper;
import com.calleto.Util.EnchantedViewPager;
import com.calleto.Util.GlideApp;

import cz.msebera.android.httpclient.Header;

import app.adapter.BookListAdapter;
import app.adapter.CategoryAdapter;
import app.books.model.BookItem2;
import app.model.CategoryItem;
import core.data.api.ArticleRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Static lists shared by the fragment and its banner adapter. onCreateView replaces each with
     * a new empty list before any load starts, so the callbacks that follow append to the lists of
     * the current view.
     */
    public static List<BookItem2> bannerItems;
    public static List<BookItem2> latestBooks;
    public static List<CategoryItem> categories;
    /**
     * Counts the auto-scroll steps taken so far. The page shown is this count modulo the banner
     * count. The count is only ever incremented, so a new banner adapter continues from the same
     * phase.
     */
    int scrollIndex = 0;
    EnchantedViewPager viewPager;
    LinearLayout sponsorLayout;
    TextView detailHome, titleHome;
    ImageView todayImage;
    FrameLayout clickableFrame;
    TextView greetName, greetTitle;
    Button latestButton;
    String logTag = "..." + HomeFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private BookListAdapter latestAdapter;
    private CategoryAdapter categoryAdapter;
    private BookListAdapter savedAdapter;
    private RecyclerView latestRecycler, categoryRecycler;
    private BookHelper networkHelper;
    /**
     * loadDailyArticle and loadHomeCategories both rebuild these from the current date. The
     * pattern is yyyy-MM-dd with the US locale, so the digits stay ASCII whatever the device
     * language.
     */
    SimpleDateFormat dateFormat;
    String dateText;
    public MenuItem searchMenuItem;
    /**
     * Assigned only after the ads have parsed, or on resume while BookHelper.isPlaying is set. The
     * scroll runnable checks it for null before it moves the pager.
     */
    BannerAdapter bannerAdapter;
    LinearLayout shareButton;
    ImageButton playButton;
    CardView dailyArticleCard;
    CardView videoCard;
    TextView videoTitle;
    ImageView featuredThumbnail;
    TextView videoDetail;

    // Advances the banner pager every 2.5 seconds, wrapping around at the end.
    private void autoScroll(final ViewPager sliderPager) {
        // postDelayed runs the runnable on the main thread after 2500 ms, and each run posts the
        // next one, so scrolling continues only while the adapter exists and has items. An empty
        // list or a null adapter ends the chain, and so does any exception, which is logged. Each
        // call to autoScroll starts its own chain of posts.
        sliderPager.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (bannerAdapter != null
                            && sliderPager.getAdapter().getCount() > 0) {
                        // The position is taken before the increment, so the first run shows page
                        // 0. With 3 banners, scrollIndex values 0, 1, 2, 3, 4 show pages 0, 1, 2,
                        // 0, 1.
                        int currentPosition = (scrollIndex
                                % bannerAdapter.getCount());
                        scrollIndex++;

                        sliderPager.setCurrentItem(currentPosition);
                        autoScroll(sliderPager);

                    }
                } catch (Exception e) {

                    Log.e("TAG", "auto scroll pager error.", e);
                }

            }
        }, 2500);
    }

    /**
     * Requests today's devotional by adding the local date to the configured address. The answer
     * goes to onDailyArticleResponse and any error to onDailyArticleError.
     */
    private void loadDailyArticle(){
        long startTime = System.currentTimeMillis();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateText = dateFormat.format(new Date());

        String targetUrl = AppUtils.devotionalUrl + "&date=" + dateText;

        Log.d(logTag, "Generated url: " + targetUrl);

        // Create your request
        Context context = getContext();

        // getContext returns null once the fragment is detached. In that case no request is sent,
        // because a Volley queue needs a context to be built.
        if (null != context) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, targetUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onDailyArticleResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onDailyArticleError(error);
                        }
                    }
            ) {
                // The override returns an empty map, so the POST carries no form fields. The date
                // travels only in the query string.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }
            };

            // Volley.newRequestQueue creates and starts a new queue for every call to this method.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(postRequest);
        }
    }

    /**
     * Volley calls this on the main thread. The raw text is stored whether or not showDevotional
     * found an entry in it, and onViewCreated reads it back on the next launch to fill the card
     * before the network answers.
     */
    private void onDailyArticleResponse(String response) {
        Log.d(logTag, "daily article Response:::  " + response);
        // A page that was left meanwhile takes no answer.
        if (!isAdded()) return;

        showDevotional(response);

        // Save the response so it can be shown again when the app is reopened offline.
        AppUtils.saveResponse(getContext(), "RESPONSE_KEY_DAILY_ARTICLE", response);
    }

    // TODO! handle errors here
    private void onDailyArticleError(VolleyError error) {
        // Only logs. The card stays as it was: either hidden, or showing the stored article that
        // onViewCreated displayed.
        Log.e(logTag, "Daily article error: " + error.toString());

        getContext();
    }

    /**
     * Posts to AppUtils.streamUrl with empty params through ArticleRequest, which is a
     * StringRequest subtype. The reply goes to onFeaturedVideoResponse and any error to
     * onFeaturedVideoError.
     */
    private void loadFeaturedVideo(){
        String targetUrl = AppUtils.streamUrl;

        // Create your request
        StringRequest postRequest = new ArticleRequest(Request.Method.POST, targetUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onFeaturedVideoResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFeaturedVideoError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(postRequest);
    }

    private void onFeaturedVideoResponse(String response) {
        // Only the first element of the "stream" array is used. An empty array, a missing key or
        // malformed JSON throws JSONException; it is logged below and the video card stays hidden.
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("stream");
            final JSONObject streamItem = data.getJSONObject(0);

            Log.d(logTag, "fetchVideo() response:  " + response);
            // The isAdded check comes after parsing. A detached fragment still parses the reply
            // but touches no views.
            if (!isAdded()) return;

            GlideApp.
                    withContext(getContext()).
                    load(streamItem.getString("src_thumbnail"))
                    .dontAnimate()
                    .into(featuredThumbnail);

            videoTitle.setText(streamItem.getString("title"));
            videoDetail.setText(streamItem.getString("sub_title"));

            // The listener keeps streamItem and reads src_link from it at click time. A JSON error
            // at that point is only logged, and no activity starts.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(logTag, "Clicked: play button");

                    Intent intent = new Intent(getContext(), WatchActivity.class);

                    try {
                        Log.d(logTag, "Clicked: play button with link: " + Uri.parse(streamItem.getString("src_link")));
                        intent.setData(Uri.parse(streamItem.getString("src_link").replace("http://", "https://")));
                        intent.putExtra("EXTRA_VIDEO_TITLE", "Title");
                        intent.putExtra("EXTRA_VIDEO_ID", "-1");
                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);

                    } catch (JSONException e) {
                        Log.e(logTag, "error: " + e);e.printStackTrace();
                    }
                }
            });

            Log.d(logTag, "fetchVideo() setting visible:  " + response);

            // The card becomes visible only after the thumbnail load, title, detail and click
            // listener are set, so it never appears half-filled.
            videoCard.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Log.d(logTag, "fetchVideo() error():  ", e);
            e.printStackTrace();
        }
    }

    // TODO! handle errors here
    private void onFeaturedVideoError(VolleyError error) {
        Log.e(logTag, "fetchVideo(): " + error.toString());

        getContext();
    }

    /**
     * Accepts the raw devotional JSON, whether from the network or from storage. Null does
     * nothing, and an empty "devotionals" array leaves the card as it is. Only the first entry is
     * shown.
     */
    private void showDevotional(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray devotional = json.getJSONArray("devotionals");
                if (devotional.length() > 0) {

                    final JSONObject calendarItem = devotional.getJSONObject(0);

                    // Html.fromHtml renders any markup in the title and excerpt instead of showing
                    // the tags as text.
                    titleHome.setText(Html.fromHtml(calendarItem.getString("title")));
                    detailHome.setText(Html.fromHtml(calendarItem.getString("excerpt")));

                    // Glide is bound to titleHome's context. The image load therefore needs no
                    // getContext call, which could be null here.
                    Glide.with(titleHome.getContext())
                            .load(calendarItem.getString("photo_link"))
                            .dontAnimate()
                            .into(todayImage);

                    // show card only when ready
                    dailyArticleCard.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads banner entries with AsyncHttpClient. Each entry's id, destination_url and imgsrc
     * go into a BookItem2 appended to bannerItems. The pager gets its adapter and starts
     * auto-scrolling only after the whole reply has parsed.
     */
    public void loadAds() {
        // Clears the shared book list before a new fetch.
        ApiUrls.sharedBooks.clear();
        String adsUrl = ApiUrls.backend("https://api.books.example/api_v1/?ads&lang=mandarin");
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(adsUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(bytes) decodes with the platform default charset, which is UTF-8 on
                // Android.
                Log.d("Response", new String(responseBody));
                String data = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bgObject = jsonArray.getJSONObject(i);
                        String id = bgObject.getString("id");
                        String destinationUrl = bgObject.getString("destination_url");
                        String imgSrc = bgObject.getString("imgsrc");

                        bannerItems.add(new BookItem2(id, "0", "", destinationUrl, imgSrc, "", "0", "0", "0", "0", ""));
                    }

                    // A new adapter is set only after every entry has parsed; one bad entry skips
                    // it, so no banner is shown. A fragment that was left meanwhile gets none.
                    if (isAdded()) {
                        bannerAdapter = new BannerAdapter();
                        viewPager.setAdapter(bannerAdapter);
                        autoScroll(viewPager);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }


    /**
     * Downloads the book list, appends one BookItem2 per entry to latestBooks, and then sets a new
     * adapter on the latest list.
     */
    public void loadBooks() {
        ApiUrls.sharedBooks.clear();
        String booksUrl = ApiUrls.backend("https://api.books.example/api_v1/?books&lang=mandarin");
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(booksUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String data = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bgObject = jsonArray.getJSONObject(i);
                        String id = bgObject.getString("id");
                        String title = bgObject.getString("book_title");
                        // The description is read but not kept. A missing book_description key
                        // still throws, so it fails the whole parse just like the stored fields
                        // do.
                        bgObject.getString("book_description");
                        String coverImage = bgObject.getString("book_cover_img");
                        String backgroundImage = bgObject.getString("book_bg_img");
                        String ext = bgObject.getString("book_file_type");
                        String author = bgObject.getString("book_author");

                        // The arguments are the id, an empty string, the title, the background
                        // image, the cover image, the file type, four "0" counts and the author.
                        latestBooks.add(new BookItem2(id, "", title, backgroundImage, coverImage, ext, "0", "0", "0", "0", author));
                    }
                    // This replaces the adapter that loadHomeCategories set earlier over the same
                    // list. It is skipped if the fragment is no longer attached.
                    if (isAdded()) {
                        latestAdapter = new BookListAdapter(getActivity(), latestBooks, "home_latest");
                        latestRecycler.setAdapter(latestAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Reads the categories from the home.txt asset synchronously on the calling thread, fills the
     * category list, and hides the progress bar. It also puts an adapter on the latest list.
     */
    public void loadHomeCategories() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateText = dateFormat.format(new Date());

        StringBuffer buffer = new StringBuffer();
        String line = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("home.txt")));
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators. JSON allows raw line breaks only as
                // whitespace between tokens, so dropping them keeps the text parseable.
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If reading failed, the buffer is empty or partial. The JSONObject constructor then
        // throws, the exception is caught below, and the progress bar stays visible.
        String res = buffer.toString();
        Log.e("loading", res);

        try {
            JSONObject jsonObject = new JSONObject(res);
            // The expected shape is {"EBOOK_APP": {"category_list": [ {cid, category_name,
            // total_books, category_image}, ... ]}}. Any missing key aborts the loop, and
            // categories added before that point stay in the list.
            JSONObject ebookAppObject = jsonObject.getJSONObject("EBOOK_APP");
            JSONArray categoryList = ebookAppObject.getJSONArray("category_list");
            for (int i = 0; i < categoryList.length(); i++) {
                JSONObject categoryObject = categoryList.getJSONObject(i);
                String categoryId = categoryObject.getString("cid");
                String categoryName = categoryObject.getString("category_name");
                String totalBooks = categoryObject.getString("total_books");
                String categoryImage = categoryObject.getString("category_image");
                Log.e("catimagecheck--->", categoryImage);
                categories.add(new CategoryItem(categoryId, categoryName, totalBooks, categoryImage));
            }

            // When called from onCreateView, this runs before loadBooks, so latestBooks is still
            // empty here. The progress bar hides as soon as the asset has parsed, before the
            // network lists arrive.
            latestAdapter = new BookListAdapter(getActivity(), latestBooks, "home_latest");
            latestRecycler.setAdapter(latestAdapter);

            categoryAdapter = new CategoryAdapter(getActivity(), categories);
            categoryRecycler.setAdapter(categoryAdapter);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // searchMenuItem is public and starts hidden, so the search view shows in the bar only
        // once some code makes the item visible.
        menuInflater.inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.ic_searchView);
        searchMenuItem.setVisible(false);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting opens SearchActivity with the query in the "search" extra. Returning
                // false lets the SearchView also run its default submit action.
                startActivity(new Intent(getActivity(), SearchActivity.class)
                        .putExtra("search", query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks text changes as handled, so the SearchView does not show
                // suggestions while typing.
                return true;
            }
        });

        // Both callbacks return true, which lets the item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The order of steps matters here. The cards are hidden before any data can arrive, and
        // the static lists are recreated before the loads that fill them start.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, container, false);

        shareButton = rootView.findViewById(R.id.btn_share);
        sponsorLayout = rootView.findViewById(R.id.layout_sponsor_now);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareApp(getContext());
            }
        });
        sponsorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(intent);
            }
        });


        // ----- ~~ FEATURED VIDEO START ~~ -----

        playButton = rootView.findViewById(R.id.btn_featured_video_top);
        videoCard = rootView.findViewById(R.id.video_material_card);
        videoCard.setVisibility(View.GONE);
        videoTitle = rootView.findViewById(R.id.video_title);
        featuredThumbnail = rootView.findViewById(R.id.img_featured_video_thumbnail);
        videoDetail = rootView.findViewById(R.id.detail);

        // ----- ~~ FEATURED VIDEO END ~~ -----

        // ----- ~~ ARTICLE OF THE DAY START ~~ -----
        clickableFrame = rootView.findViewById(R.id.clickable_x1);
        dailyArticleCard = rootView.findViewById(R.id.daily_article_card);
        dailyArticleCard.setVisibility(View.GONE);

        // A tap on the article frame opens a DevotionalFragment dialog in the child fragment
        // manager, so the dialog belongs to this fragment.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "Clicked!!!!");

                DevotionalFragment newFragment = DevotionalFragment.newInstance(30);
                newFragment.show(getChildFragmentManager(), "dialog");
            }
        });

        todayImage = rootView.findViewById(R.id.img_today);
        titleHome = rootView.findViewById(R.id.title_home);
        detailHome = rootView.findViewById(R.id.detail_home);
        TextView excerpt = rootView.findViewById(R.id.excerpt);
        TextView date = rootView.findViewById(R.id.date);
        TextView longContent = rootView.findViewById(R.id.long_content);
        TextView option = rootView.findViewById(R.id.option);
        TextView confession = rootView.findViewById(R.id.confession);
        TextView furtherStudy = rootView.findViewById(R.id.further_study);
        TextView oneYearBibleReadingPlan = rootView.findViewById(R.id.one_year_bible_reading_plan);
        TextView twoYearBibleReadingPlan = rootView.findViewById(R.id.two_year_bible_reading_plan);
        TextView openingScripture = rootView.findViewById(R.id.opening_scripture);

        Button oneYearBibleReadingPlanBtn = rootView.findViewById(R.id.btn_one_year_bible_reading_plan);
        Button twoYearBibleReadingPlanBtn = rootView.findViewById(R.id.btn_two_year_bible_reading_plan);

        getActivity().getSharedPreferences("store_data_pref", Context.MODE_PRIVATE);
        // The greeting views are looked up in the activity's layout, not in rootView, so the host
        // activity must contain them.
        greetName = getActivity().findViewById(R.id.greet_name);

        greetName.setText("狂想曲");
        greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("现实");

        networkHelper = new BookHelper(requireActivity());

        networkHelper.getScreenWidth();

        // Fresh lists mean a recreated view starts empty instead of appending to the previous
        // view's items.
        bannerItems = new ArrayList<>();
        latestBooks = new ArrayList<>();
        categories = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.progreesbar_home_fragment);
        latestRecycler = rootView.findViewById(R.id.recyclerViewLatest_home_fragment);
        RecyclerView recyclerViewPopular = rootView.findViewById(R.id.recyclerViewPopular_home_fragment);
        categoryRecycler = rootView.findViewById(R.id.recyclerViewLatest_home_fragment_cat);
        RecyclerView recyclerViewPopularChildren = rootView.findViewById(R.id.recyclerViewPopular_children_fragment);
        RecyclerView recyclerViewPopularTranslations = rootView.findViewById(R.id.recyclerViewPopular_translations_fragment);

        viewPager = rootView.findViewById(R.id.viewPager);
        TextView textLatest = rootView.findViewById(R.id.text_home_latest);
        TextView textPopular = rootView.findViewById(R.id.text_home_popular);

        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change its own
        // size, so it can skip a relayout. Both lists scroll horizontally, and neither takes
        // focus.
        latestRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(layoutManager);
        latestRecycler.setFocusable(false);

        categoryRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManagerCategory
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManagerCategory);
        categoryRecycler.setFocusable(false);
        latestButton = rootView.findViewById(R.id.button_latest_home_fragment);
        Button popularButton = rootView.findViewById(R.id.button_popular_home_fragment);
        // Replaces the main container with a LatestBooksFragment tagged "latest" and then sets
        // BookHelper.isDownloading. The transaction is not added to the back stack.
        latestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.framlayout_main, new LatestBooksFragment(), "latest");
                transaction.commit();

                BookHelper.isDownloading = true;
            }
        });
        // The local asset is read only when the helper reports a network. Offline, a toast shows
        // and all three lists stay empty.
        if (BookHelper.isNetworkAvailable(requireActivity())) {

            loadHomeCategories();
            loadBooks();
            loadAds();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection),
                    Toast.LENGTH_SHORT).show();

        }

        // Without this call, onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
        viewPager.initPagerEffects();
        viewPager.initPagerStyle();
        return rootView;
    }

    /**
     * Builds banner pages from bannerItems. Its constructor calls requireActivity, which throws
     * when the fragment is detached, so it must be built while attached; loadAds checks isAdded
     * for this reason.
     */
    private class BannerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        BannerAdapter() {
            inflater = requireActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Reads the static list at each call, so the count follows whatever list bannerItems
            // currently refers to.
            return bannerItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.row_slider_item, view, false);
            ImageView bookBG = imageLayout.findViewById(R.id.imageView_background_render_type_text);
            ImageView logo = imageLayout.findViewById(R.id.imageView_logo_render_type_text);
            TextView bookTitle = imageLayout.findViewById(R.id.textView_book_name_render_type_text);
            TextView bookAuthor = imageLayout.findViewById(R.id.textView_author_name_render_type_text);
            RatingView ratingBar = imageLayout.findViewById(R.id.ratingBar_render_type_text);
            TextView ratingText = imageLayout.findViewById(R.id.textView_ratingView_render_type_text);
            CardView cardView = imageLayout.findViewById(R.id.card_slider);

            Glide.with(getActivity()).load(bannerItems.get(position).getCoverPath())
                    .into(bookBG);
            // The tag pairs the page view with its position; page 2, for example, gets
            // "ENCHANTED_VIEWPAGER_POSITION2".
            imageLayout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("destinationurl", bannerItems.get(position).getCoverPath());

                    final Intent intent;
                    // ACTION_VIEW lets the system choose an app for the link. startActivity throws
                    // ActivityNotFoundException if no installed app handles it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItems.get(position).getLinkUrl()));

                    startActivity(intent);
                }
            });
            // The returned key object is the page view itself. isViewFromObject compares against
            // it, and destroyItem removes it from the container.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Redraws the lists in case their data changed while the fragment was in the background.
        if (latestAdapter != null)
            latestAdapter.notifyDataSetChanged();

        if (savedAdapter != null)
            savedAdapter.notifyDataSetChanged();

        // When BookHelper.isPlaying is set, a fresh adapter replaces the current one and a new
        // scroll chain starts. scrollIndex keeps its count, so the pager resumes at scrollIndex
        // modulo the banner count.
        if(BookHelper.isPlaying){
            bannerAdapter = new BannerAdapter();
            viewPager.setAdapter(bannerAdapter);
            autoScroll(viewPager);
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ----- ~~ Use stored data ~~ -----
        showDevotional(AppUtils.readStoredValue(getContext(), "RESPONSE_KEY_DAILY_ARTICLE"));

        // ----- ~~ Load fresh data ~~ -----
        loadDailyArticle();

        // ----- ~~ Fetch featured video ~~ -----
        loadFeaturedVideo();

    }

}
