/*
 * Shows today's devotional and details of one book, filling a fixed layout from two web requests
 * that run independently. onCreate binds the views, sets up the toolbar and two lists (comments
 * vertical, related books horizontal), and starts loadDevotional and loadBookDetails only when a
 * network is available. Their responses may arrive in either order. The devotional response fills
 * the heading, excerpt, cover and full sections, which stay hidden until the excerpt is tapped.
 * The book response rebuilds the static ApiUrls.bookList and uses its first entry for the view
 * count, comment button label, related list and the cover's tap action.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;
import com.calleto.Util.EpubDownloader;

import cz.msebera.android.httpclient.Header;

import app.adapter.BookAdapter;
import app.book.model.BookItem;
import app.book.model.CommentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen for the daily devotional: fetches today's entry and the book details at creation,
 * and shows a one-image slider whose clicks come back through onSliderClick.
 */
public class HomeActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {
    TextView relatedTitle;
    private TextView descriptionTitle;
    private TextView devotionalFull;
    private TextView confessionFull;
    private TextView confessionTitle;
    private TextView furtherStudyFull;
    private TextView furtherStudyTitle;
    private TextView readingPlanAFull;
    private TextView readingPlanATitle;
    private TextView readingPlanBFull;
    private TextView readingPlanBTitle;
    private RelativeLayout relatedBookLayout;
    private TextView noBookFound;
    private TextView noComment;
    private ImageView coverImage;
    private RecyclerView relatedBookList, commentList;
    private TextView bookName, descriptionView;
    private TextView viewCountText;
    /**
     * Static, so it holds the button of whichever HomeActivity ran onCreate last, and
     * loadBookDetails writes its label through it.
     */
    public static Button allCommentButton;
    private TextView commentTitle;
    private RelativeLayout commentsLayout;
    /**
     * Written by the devotional callback and read right after its loop, so they hold the fields of
     * the last entry in the "result" array.
     */
    String bookTitle;
    String excerpt;
    String imageUrl;
    String body;
    String confess;
    String study;
    String readingPlanAText;
    String readingPlanBText;
    private SliderLayout slider;
    public Toolbar toolbar;
   /**
    * Hidden in the layout until the excerpt is tapped, along with the full devotional sections.
    */
   LinearLayout menuLayout;

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The "extra" value is the slide's caption stored in onCreate; concatenating with "" turns
        // it into text for the toast.
        Toast.makeText(this, slider.getBundle().get("extra") + "", Toast.LENGTH_SHORT).show();

        if (slider.getBundle().get("extra").equals("Hannibal")) {
            Log.e("TAG_DESTINATION", "Go to Activity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView, because findViewById searches the inflated
        // layout.
        setContentView(R.layout.activity_scdhome);
        slider = findViewById(R.id.slider);
        BookHelper.applyRtlLayout(getWindow(), HomeActivity.this);
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        toolbar = findViewById(R.id.toolbar_scd);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow; the toolbar has to be the support action bar before
        // getSupportActionBar returns it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        allCommentButton = findViewById(R.id.button_allComment_scd);
        bookName = findViewById(R.id.textView_bookName_scd);
        TextView authorName = findViewById(R.id.textView_authorName_scd);
        relatedBookList = findViewById(R.id.recyclerView_relatedBook_scd);
        commentList = findViewById(R.id.recyclerView_comment_scd);
        relatedBookLayout = findViewById(R.id.linearLayout_relatedBook_scdetail);
        noBookFound = findViewById(R.id.textView_noBookFound_scdetail);
        noComment = findViewById(R.id.textView_noComment_scdetail);
        TextView ratingCountText = findViewById(R.id.textView_ratingCount_scd);
        viewCountText = findViewById(R.id.textView_view_scd);
        ImageView dialogCommentImage = findViewById(R.id.imageView_dialogBox_comment);
        final EditText dialogCommentEdit = findViewById(R.id.editText_dialogbox_comment);
        ImageView favoriteImage = findViewById(R.id.image_favorite);
        LinearLayout main = findViewById(R.id.linearLayout_main);
        LinearLayout reporting = findViewById(R.id.lay_report);
        descriptionTitle = findViewById(R.id.text_desc_title);
        commentTitle = findViewById(R.id.text_cmt_title);
        relatedTitle = findViewById(R.id.text_related_title);
        // Selecting the view lets a marquee ellipsize, if the layout sets one, start scrolling.
        bookName.setSelected(true);
        bookName.setTypeface(BookHelper.appTypeface);
        descriptionTitle.setTypeface(BookHelper.appTypeface);
        commentTitle.setTypeface(BookHelper.appTypeface);
        noComment.setTypeface(BookHelper.appTypeface);
        relatedTitle.setTypeface(BookHelper.appTypeface);
        descriptionView = findViewById(R.id.textView_description_scdetial);
        coverImage = findViewById(R.id.imageView_scd);
        devotionalFull = findViewById(R.id.full_devotional);
        commentsLayout= findViewById(R.id.relative_comments);
        confessionFull = findViewById(R.id.full_confession);
        confessionTitle = findViewById(R.id.title_confession);
        furtherStudyFull = findViewById(R.id.full_furtherstudy);
        furtherStudyTitle = findViewById(R.id.title_furtherstudy);
        readingPlanAFull = findViewById(R.id.full_readingplanA);
        readingPlanATitle = findViewById(R.id.title_readingplanA);
        readingPlanBFull = findViewById(R.id.full_readingplanB);
        readingPlanBTitle = findViewById(R.id.title_readingplanB);
        menuLayout = findViewById(R.id.lin_menu);
         // This local shadows the String field body for the rest of onCreate; the devotional
         // callback still writes the field.
         TextView body = findViewById(R.id.pastorchris_body);
        // Starting state: related section shown and both empty-state messages hidden, until
        // loadBookDetails decides otherwise.
        relatedBookLayout.setVisibility(View.VISIBLE);
        noBookFound.setVisibility(View.GONE);
        noComment.setVisibility(View.GONE);
        // The comment list is vertical; it neither takes focus nor scrolls on its own, so it moves
        // with the page around it.
        commentList.setHasFixedSize(true);
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(HomeActivity.this);
        commentList.setLayoutManager(commentLayoutManager);
        commentList.setFocusable(false);
        commentList.setNestedScrollingEnabled(false);
        relatedBookList.setHasFixedSize(true);
        // Related books scroll horizontally in normal order; the same focus and nested-scroll
        // settings as the comment list apply.
        LinearLayoutManager relatedLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        relatedBookList.setLayoutManager(relatedLayoutManager);
        relatedBookList.setFocusable(false);
        relatedBookList.setNestedScrollingEnabled(false);
        LinearLayout download = findViewById(R.id.lay_download);
        LinearLayout favorite = findViewById(R.id.lay_favorite);
        LinearLayout read = findViewById(R.id.lay_read);
        // Without a network neither request starts, so the screen keeps its layout defaults and
        // only a toast explains why.
        if (BookHelper.isNetworkAvailable(HomeActivity.this)) {
            loadDevotional();
            loadBookDetails();
        } else {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

        }

        // Maps each slide caption to a drawable; one entry gives one slide, so HashMap's unordered
        // keys do not matter here.
        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();

        file_maps.put("Ad Four", R.drawable.ad_partner);




        // Each entry becomes a slide showing the caption over the fitted image, with this activity
        // as its click listener.
        for (String name : file_maps.keySet()) {
            BaseSliderView textSliderView = new TextSliderView(this);
            textSliderView.description(name);
            textSliderView.image(file_maps.get(name));
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // getBundle returns the bundle set just above, so the caption is stored under "extra",
            // the key onSliderClick reads.
            textSliderView.getBundle().putString("extra",name);

            slider.addSlider(textSliderView);


        }

        // Accordion transition, indicator centred at the bottom, animated caption, and each slide
        // held for 4000 ms, that is 4 seconds.
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.setDuration(4000);
    }

    /**
     * Fetches the entry for the device's current date and fills the devotional views. It also
     * attaches the excerpt's tap handler that reveals the full text.
     */
    public void loadDevotional() {
        // The date uses the device's local clock and zone, so the server is asked for the day the
        // device is on, for example "2024-03-05", always in Latin digits.
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Log.e("Device Date ->", date);
        // The date is appended directly, so DEVOTIONAL_URL has to end where a date belongs.
        final String url= ApiUrls.DEVOTIONAL_URL+date;
        // The handler is created on the main thread, where loopj delivers its callbacks, so the
        // views can be updated directly.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "result" key, or a missing field in an entry, throws
                    // JSONException. The catch below then skips the rest, so the views keep
                    // whatever they showed.
                    JSONArray array = object.getJSONArray("result");
                    // Each entry overwrites the fields, so with several results only the last one
                    // is shown; an empty array leaves the views as they are.
                    if (array.length() == 0) return;
                    for (int i=0; i<array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);
                        bookTitle = obj.getString("title");
                        excerpt = obj.getString("excerpt");
                        imageUrl = obj.getString("image");
                        body = obj.getString("body");
                        study = obj.getString("study");
                        confess= obj.getString("confess");
                        readingPlanAText = obj.getString("BA");
                        readingPlanBText = obj.getString("BB");
                    }
                    // The heading is a fixed label; the entry's own title goes to
                    // descriptionTitle.
                    bookName.setText("TODAY'S DEVOTIONAL");
                    // Builds HTML so the link text shows in blue. For example, the excerpt "Grace
                    // abounds." becomes "Grace abounds.<font color=#037ef3> Read More ...</font>".
                    String result = excerpt + "<font color="+"#037ef3"+"> Read More ..."+"</font>";
                    descriptionView.setText(Html.fromHtml(result));
                    descriptionTitle.setText(bookTitle);
                    // Loaded with the application context, so the request follows the
                    // application's lifecycle rather than this activity's.
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(imageUrl)
                    .into(coverImage);
                    // Each section arrives as HTML and is rendered as styled text.
                    devotionalFull.setText(Html.fromHtml(body));
                    confessionFull.setText(Html.fromHtml(confess));
                    furtherStudyFull.setText(Html.fromHtml(study));
                    readingPlanAFull.setText(Html.fromHtml(readingPlanAText));
                    readingPlanBFull.setText(Html.fromHtml(readingPlanBText));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // tapping the excerpt expands the full devotional sections
                descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The change only goes one way: the excerpt is replaced by the full text,
                        // the four titled sections, the comments area and the menu, and nothing
                        // here hides them again.
                        descriptionView.setVisibility(View.GONE);
                        devotionalFull.setVisibility(View.VISIBLE);
                        commentsLayout.setVisibility(View.VISIBLE);
                        confessionFull.setVisibility(View.VISIBLE);
                        confessionTitle.setVisibility(View.VISIBLE);
                        furtherStudyFull.setVisibility(View.VISIBLE);
                        furtherStudyTitle.setVisibility(View.VISIBLE);
                        readingPlanAFull.setVisibility(View.VISIBLE);
                        readingPlanATitle.setVisibility(View.VISIBLE);
                        readingPlanBFull.setVisibility(View.VISIBLE);
                        readingPlanBTitle.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }


        });
    }
    /**
     * Rebuilds the static book list from the server and shows the first book's counts and related
     * books. It then sets the cover's tap to open that book.
     */
    public void loadBookDetails() {
        // Cleared first so entries from an earlier call, from this or another screen, do not mix
        // with the new response.
        ApiUrls.bookList.clear();

        // Requests BOOK_URL with the fixed id 28 appended.
        final String url = ApiUrls.BOOK_URL+"28";
        Log.e("Response url->", url.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);

                try {



                    JSONObject object = new JSONObject(response);
                    // Each object in "EBOOK_APP" becomes a BookItem, and its nested
                    // "related_books" and "user_comments" arrays become lists.
                    JSONArray array = object.getJSONArray("EBOOK_APP");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("id");
                        String title = obj.getString("book_title");
                        String description = obj.getString("book_description");
                        String coverImage = obj.getString("book_cover_img");
                        String backgroundImage = obj.getString("book_bg_img");
                        String fileType = obj.getString("book_file_type");
                        String fileLink = obj.getString("book_file_url");
                        String ratingCount = obj.getString("total_rate");
                        String rating = obj.getString("rate_avg");
                        String viewsCount = obj.getString("book_views");
                        String authorName = obj.getString("author_name");
                        // Related entries use the shorter BookItem constructor, without background
                        // image, file link or nested lists.
                        JSONArray relatedBookArray = obj.getJSONArray("related_books");
                        List<BookItem> relatedList = new ArrayList<>();
                        if (relatedBookArray.length() != 0) {
                            for (int j = 0; j < relatedBookArray.length(); j++) {
                                JSONObject relatedObject = relatedBookArray.getJSONObject(j);
                                String relatedId = relatedObject.getString("id");
                                String relatedTitle = relatedObject.getString("book_title");
                                String relatedDescription = relatedObject.getString("book_description");
                                String relatedCoverImage = relatedObject.getString("book_cover_img");
                                String relatedFileType = relatedObject.getString("book_file_type");
                                String relatedRatingCount = relatedObject.getString("total_rate");
                                String relatedRating = relatedObject.getString("rate_avg");
                                String relatedViewsCount = relatedObject.getString("book_views");
                                String relatedAuthorName = relatedObject.getString("author_name");
                                // Cover file names are prefixed with IMAGE_URL to form full
                                // addresses.
                                relatedList.add(new BookItem(relatedId, relatedTitle, relatedDescription, ApiUrls.IMAGE_URL+relatedCoverImage,
                                        relatedFileType, relatedRatingCount, relatedRating, relatedViewsCount, relatedAuthorName));
                            }
                        }
                        JSONArray commentArray = obj.getJSONArray("user_comments");
                        List<CommentItem> userCommentList = new ArrayList<>();
                        if (commentArray.length() != 0) {
                            for (int k = 0; k < commentArray.length(); k++) {
                                JSONObject commentObject = commentArray.getJSONObject(k);
                                String itemId = commentObject.getString("book_id");
                                String userName = commentObject.getString("user_name");
                                String commentText = commentObject.getString("comment_text");
                                String creationDate = commentObject.getString("dt_rate");
                                userCommentList.add(new CommentItem(itemId, userName, commentText, creationDate));
                            }
                        }
                        // Cover and background get the IMAGE_URL prefix; the file link is stored
                        // as received. If a later object fails to parse, the books added so far
                        // stay in the list.
                        ApiUrls.bookList.add(new BookItem(id, title, description, ApiUrls.IMAGE_URL+coverImage, ApiUrls.IMAGE_URL+backgroundImage, fileType, fileLink,
                                ratingCount, rating, viewsCount, authorName, relatedList, userCommentList));


                    }
                    // An empty answer leaves the screen as it is.
                    if (ApiUrls.bookList.isEmpty()) return;

                        com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiUrls.bookList.get(0).getImage()).placeholder(R.drawable.placeholder_portable);

                        // Throws NumberFormatException if the view count is not an integer, which
                        // the JSONException handler does not catch.
                        viewCountText.setText(BookHelper.formatCount(Integer.parseInt(ApiUrls.bookList.get(0).getViews())));
                        // Label text followed by the comment count in brackets; with three
                        // comments it reads "<label> (3)".
                        String commentText = getResources().getString(R.string.button_view_all_scd)+" ("+ApiUrls.bookList.get(0).getComments().size()+")";
                        allCommentButton.setText(commentText);
                        // With no related books, the section is swapped for the "no book found"
                        // message; otherwise the adapter shows the first book's related list.
                        if (ApiUrls.bookList.get(0).getRelatedBooks().size() == 0) {
                            relatedBookLayout.setVisibility(View.GONE);
                            noBookFound.setVisibility(View.VISIBLE);
                        }
                        else {
                            BookAdapter adapter = new BookAdapter(HomeActivity.this, ApiUrls.bookList.get(0).getRelatedBooks());
                            relatedBookList.setAdapter(adapter);
                        }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The click handler reads the shared list when tapped, not when it was set, so it
                // sees whatever the list holds at that moment. Without a book the cover takes no tap.
                if (ApiUrls.bookList.isEmpty()) return;
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        // Connectivity is checked again at tap time, because it may have changed
                        // since the page loaded.
                        if (BookHelper.isNetworkAvailable(HomeActivity.this)) {
                            // Any address containing ".epub", even inside a query, counts as EPUB;
                            // everything else opens in PDFReadActivity.
                            if (ApiUrls.bookList.get(0).getUrl().contains(".epub")) {

                                    // EPUB downloads start only while BookHelper.isReading is
                                    // true; otherwise the tap does nothing.
                                    if (BookHelper.isReading) {
                                        new EpubDownloader(HomeActivity.this).
                                                download(ApiUrls.bookList.get(0).getUrl(), ApiUrls.bookList.get(0).getId());
                                    }

                            } else {
                                // Passes the file address, the book title for the toolbar, and the
                                // type "link".
                                startActivity(new Intent(HomeActivity.this, PDFReadActivity.class).putExtra("link", ApiUrls.bookList.get(0).getUrl())
                                        .putExtra("toolbarTitle", ApiUrls.bookList.get(0).getTitle())
                                        .putExtra("type", "link"));
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }


        });
    }



}
