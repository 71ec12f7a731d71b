/*
 * Builds the home screen: a slider of ad banners, today's devotional with its confession,
 * further-study and two reading-plan links, a row of related books, blog cards and a horizontal
 * strip of featured videos. onCreateView wires the views and loads the devotional through
 * loadDevotionalFromDb, which falls back to loadDevotionalFromCloud when today's row is missing or
 * untitled. Network availability then picks the path: online fetches related books and remote ads,
 * while offline stores a bundled home JSON asset and shows built-in drawable ads. onViewCreated
 * first draws the cached featured-video response, then requests a fresh one whose reply replaces
 * both the list and the cache. The subscription_status value from the "login" preferences decides
 * which upgrade text is visible and whether reading links open content or a premium dialog, and
 * onResume rereads it each time the screen returns.
 */
package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.util.AppUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.Activity.MainActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.R;
import com.calleto.Service.DevotionalService;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.AdEventBus;
import com.calleto.Util.App;
import com.calleto.Util.AppUtils;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.BookAdapter;
import app.adapter.DynamicContentAdapter;
import app.adapter.VideoAdapter;
import app.ebook.database.BookStore;
import app.core.db.DatabaseHelper;
import data.local.db.DevotionalDatabase;
import core.data.db.EncryptionHelper;
import data.local.db.HomeJsonStore;
import app.core.model.BlogPost;
import app.book.model.BookItem;
import app.book.model.CommentItem;
import app.model.VideoEntry;

import java.io.BufferedReader;
import java.io.File;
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

/**
 * Acts as the click listener for the offline drawable slides only, and is registered with the
 * app's AdEventBus between onStart and onStop.
 */
public class HomeFragment2 extends Fragment implements BaseSliderView.OnSliderClickListener, AdEventBus.AdEventListener{
    private TextView bookNameText, noBookFoundText, noCommentText, descriptionText, fullDevotionalText, fullConfessionText, readingPlanAText, readingPlanBText;
    private TextView furtherStudyText, confessionTitleText, readingPlanATitle, readingPlanBTitle, furtherStudyTitle, devotionalTitleText, groupedVideosTitle;
    Button viewAllButton;
    private ImageView devotionalImageView;
    private RecyclerView relatedBooksList, commentList, blogList, videoList;
    private SliderLayout sliderLayout;
    private RelativeLayout relatedBooksLayout;
    /**
     * The devotional parts are filled by loadDevotionalFromDb or loadDevotionalFromCloud and read
     * later by the reading-plan and further-study dialogs, which return early while their part is
     * still null. subscriptionStatus defaults to "inactive", and any other stored value is treated
     * as subscribed.
     */
    String todayDate, devotionalTitle, devotionalExcerpt, devotionalImageUrl, devotionalBody, furtherStudyRef, confessionRef, readingPlanARef, readingPlanBRef, subscriptionStatus;
    /**
     * Both formats are rebuilt by every load method before use, so their values depend on
     * whichever method ran last.
     */
    SimpleDateFormat displayDateFormat, dateFormat;
    CircleImageView profileImage;
    DevotionalDatabase devotionalDb;
    HomeJsonStore homeJsonStore;
    /**
     * Used only through recordSync with today's date, both when the devotional is expanded and
     * when the monthly book is opened.
     */
    EncryptionHelper syncStore;
    BookStore monthlyBookDb;
    DatabaseHelper profileDb;
    private AdEventBus adEventBus;

    TextView greetName, greetTitle;
    private TextView commentTitle;
    TextView relatedTitle;
    String logTag = "..." + HomeFragment2.class.getSimpleName();

    /**
     * Keys are slide names that onSliderClick compares against, and values are drawable ids; the
     * map is built only on the offline path.
     */
    HashMap<String, Integer> adDrawables;
    /**
     * Holds ad_key_title to image URL for the online ads, but it is recreated for each ad in the
     * response.
     */
    HashMap<String, String> adImageUrls;
    /**
     * Static, so it always refers to the button from the most recently created view of any
     * instance.
     */
    public static Button pclButton;
    TextView subscriptionText, subscriptionTextAfter;
    /**
     * Static and shared by every instance; it is reassigned in onCreateView, refreshUserState and
     * two branches of onSliderClick, so whichever ran last decides which object is read.
     */
    private static SharedPreferences loginPrefs;
    private static SharedPreferences.Editor loginPrefsEditor;
    Typeface publicSansTypeface;


    /**
     * Only logs the failure, so the video strip keeps whatever it showed from the cache.
     */
    private void logVolleyError(VolleyError error) {
        Log.e(logTag, error.toString());

        getContext();
    }

    /**
     * Expects TV_APP.random_videos in the response and hands that array to
     * AppUtils.parseVideoList. A null response, as on a first start with nothing cached, only logs
     * a warning. A JSON error is logged and leaves the list as it was, while a parsed but empty or
     * null list hides videoList.
     */
    private ArrayList<VideoEntry> showFeaturedVideos(String lastResponse){

        if(lastResponse != null){
            Context context = getContext();
            try {
                JSONObject rootJsonObject = new JSONObject(lastResponse);
                JSONObject storeJsonObject = rootJsonObject.getJSONObject("TV_APP");
                JSONArray videos = storeJsonObject.getJSONArray("random_videos");

                ArrayList<VideoEntry> videoEntries = AppUtils.parseVideoList(context, videos);

                if(videoEntries != null && videoEntries.size()>0){
                    // The host activity is cast to MainActivity here, so hosting this fragment in
                    // any other activity throws ClassCastException once videos arrive. adEventBus
                    // must already be set, which onCreate guarantees.
                    videoList.setAdapter(
                            new VideoAdapter(
                                    2,
                                    adEventBus,
                                    ((MainActivity)getActivity()),
                                    videoEntries
                            )
                    );

                }else{
                    videoList.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                Log.e(logTag, e.toString());
                e.printStackTrace();
            }
        }else{
            Log.w(logTag, "Last Response is NULL");
        }

        return null;
    }

    /**
     * Skips the request when the fragment has no context, that is when it is not attached. Volley
     * delivers both the reply and the error on the main thread, so the handlers may touch views
     * directly.
     */
    private void fetchFeaturedVideos(){
        Context context = getContext();
         if(context != null){
             StringRequest fetchRequest = new StringRequest(Request.Method.POST, ApiUrls.backend("https://backend.devotionals.example/api-video/rand.php"),
                     response -> onFeaturedVideosLoaded(response),
                     error -> logVolleyError(error)
             ){
                 // The map is empty, so the POST is sent without form fields.
                 @Override
                 protected Map<String, String> getParams(){
                     Map<String, String> params = new HashMap<String, String>();
                     return params;
                 }
             };

             // A new request queue is created for every call rather than reusing one.
             Volley.newRequestQueue(context)
                     .add(fetchRequest);
         }
    }

    /**
     * Completes the cache round trip: onViewCreated reads RESPONSE_KEY_FEATURED_VIDEOS and this
     * method writes it. A reply that arrives after the fragment is detached is neither shown nor
     * cached.
     */
    private void onFeaturedVideosLoaded(String response) {
        Log.d(logTag, "Response:  " + response);
        // A screen that was left meanwhile takes no videos.
        if (!isAdded()) return;
        showFeaturedVideos(response);
        // cache the response so it can be shown on the next start
        AppUtils.storeValue(getContext(), "RESPONSE_KEY_FEATURED_VIDEOS", response);
    }

    /**
     * Bound as the "SUBSCRIBE NOW / USE CODE" handler of showSubscribeDialog; the dialog and
     * button arguments exist only to match that listener's shape.
     */
    private void openSubscriptionScreen(DialogInterface dialog, int which)
    {
        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public HomeFragment2()
    {
    }

    /**
     * Each branch compares the bundle's "extra" string, which the offline loop in onCreateView
     * sets to the adDrawables key. Renaming a key there means renaming it here too, and an
     * unmatched key does nothing. Online slides install their own lambda listener and never reach
     * this method.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Read through the static loginPrefs before any branch reassigns it, then sent as the
        // country parameter for the two partner slides.
        String selectedLanguageCode = loginPrefs.getString("user_locale_code",null);

        if(slider.getBundle().get("extra").equals("Upgrade Your Subscription")){
            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
            startActivity(intent);
        }
        if (slider.getBundle().get("extra").equals("Partner with us")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userEmail = loginPrefs.getString("userEmail",null);
            String userName = loginPrefs.getString("userName",null);
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Each value goes through Uri.encode so that an @, a space or an & in an email or name
            // cannot break the query into extra parameters.
            String OPEN_URL = ApiUrls.backend("https://backend.devotionals.example/partner/?email=")+Uri.encode(userEmail)+"&country="+Uri.encode(selectedLanguageCode)+"&name="+Uri.encode(userName)+"&deviceid="+Uri.encode(deviceId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OPEN_URL));
            startActivity(intent);
        }
        // Builds exactly the same partner URL as the previous branch, so both slides lead to one
        // page.
        if (slider.getBundle().get("extra").equals("Sponsor A Language")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userEmail = loginPrefs.getString("userEmail",null);
            String userName = loginPrefs.getString("userName",null);
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            String OPEN_URL = ApiUrls.backend("https://backend.devotionals.example/partner/?email=")+Uri.encode(userEmail)+"&country="+Uri.encode(selectedLanguageCode)+"&name="+Uri.encode(userName)+"&deviceid="+Uri.encode(deviceId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OPEN_URL));
            startActivity(intent);
        }
        // The remaining three keys each open the launch page with their own d value in an app that
        // handles ACTION_VIEW.
        if (slider.getBundle().get("extra").equals("Rhapsody Bible")) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ApiUrls.backend("https://backend.devotionals.example/images/ads/launch.php?d=ad3")));
            startActivity(intent);
        }
        if (slider.getBundle().get("extra").equals("RhapsodyBible")) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ApiUrls.backend("https://backend.devotionals.example/images/ads/launch.php?d=ad4")));
            startActivity(intent);
        }
        if (slider.getBundle().get("extra").equals("ropc")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ApiUrls.backend("https://backend.devotionals.example/images/ads/launch.php?d=ad1")));
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAdded();
    }

    /**
     * The host's Application must be an App. The bus is fetched here so that it exists before
     * onStart registers this listener and before showFeaturedVideos passes it to VideoAdapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adEventBus = ((App) getActivity().getApplication()).getAdEventBus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scdhome, container, false);
        sliderLayout = rootView.findViewById(R.id.slider);
        // A fresh database helper for each store is created every time the view is built, and the
        // rest of this fragment uses these fields.
        devotionalDb = new DevotionalDatabase(getActivity());
        homeJsonStore =   new HomeJsonStore(getActivity());
        monthlyBookDb = new BookStore(getActivity());
        profileDb =  new DatabaseHelper(getActivity());
        syncStore = new EncryptionHelper(getActivity());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Keeps the soft keyboard hidden when the screen opens, even though the layout contains a
        // comment edit text.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //get the real time width of current screen
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        float density  = displayMetrics.density;
        // Converts pixels to dp, for example 1080 px at density 3.0 gives 360 dp.
        float dpWidth  = width / density;

        Log.e("width>>", String.valueOf(dpWidth));

        publicSansTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PublicSans_Regular.ttf");
        Typeface.createFromAsset(getActivity().getAssets(),"fonts/Poppins_Regular.ttf");
        Typeface.createFromAsset(getActivity().getAssets(),"fonts/Muli_Light.ttf");
        Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans_Bold.ttf");


        // The editor kept here is what openMonthlyBook uses to store sess_book_id.
        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();
        subscriptionStatus = loginPrefs.getString("subscription_status","inactive");

        //Greet Name
        String name = loginPrefs.getString("userName",null);
        // These views are looked up on the host activity, not on rootView, so the activity's
        // layout must contain greet_name, greet_title and imageView or the setText calls throw.
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(name);
        greetTitle = getActivity().findViewById(R.id.greet_title);
        //Profile Image
        profileImage = getActivity().findViewById(R.id.imageView);

        //update the changes with a cursor
        String userEmail = loginPrefs.getString("userEmail",null);
        // Same profile lookup as refreshUserState, which runs again in onResume and sets this
        // image once more.
        Cursor cursor  = profileDb.getUserByEmail(userEmail);
        if(cursor != null && cursor.moveToFirst())
        {
            String imgUrl = cursor.getString(cursor.getColumnIndex("local_img_url"));
            Bitmap bm = BitmapFactory.decodeFile(imgUrl);
            profileImage.setImageBitmap(bm);
        }

        //greet title
        greetTitle.setText("Welcome ");

        Button allCommentButton = rootView.findViewById(R.id.button_allComment_scd);
        bookNameText = rootView.findViewById(R.id.textView_bookName_scd);
        TextView authorNameText = rootView.findViewById(R.id.textView_authorName_scd);
        relatedBooksList = rootView.findViewById(R.id.recyclerView_relatedBook_scd_1);
        commentList = rootView.findViewById(R.id.recyclerView_comment_scd);
        blogList = rootView.findViewById(R.id.rv_dyna_content);
        relatedBooksLayout = rootView.findViewById(R.id.linearLayout_relatedBook_scdetail);
        noBookFoundText = rootView.findViewById(R.id.textView_noBookFound_scdetail);
        noCommentText = rootView.findViewById(R.id.textView_noComment_scdetail);
        TextView ratingCountText = rootView.findViewById(R.id.textView_ratingCount_scd);
        TextView viewText = rootView.findViewById(R.id.textView_view_scd);
        ImageView commentDialogBoxImage = rootView.findViewById(R.id.imageView_dialogBox_comment);
        EditText commentDialogBoxEditText = rootView.findViewById(R.id.editText_dialogbox_comment);
        ImageView favoriteImageView = rootView.findViewById(R.id.image_favorite);
        ImageView downloadImageView = rootView.findViewById(R.id.image_download);
        ImageView readImageView = rootView.findViewById(R.id.image_read);
        ImageView image_report = rootView.findViewById(R.id.image_report);
        LinearLayout linearLayoutMain = rootView.findViewById(R.id.linearLayout_main);
        LinearLayout linearLayout_report = rootView.findViewById(R.id.lay_report);
        devotionalTitleText = rootView.findViewById(R.id.text_desc_title);
        commentTitle = rootView.findViewById(R.id.text_cmt_title);
        relatedTitle = rootView.findViewById(R.id.text_related_title);
        viewAllButton = rootView.findViewById(R.id.button_viewall_scd);

        // Selecting the TextView is what lets a marquee ellipsize scroll the book name.
        bookNameText.setSelected(true);
        bookNameText.setTypeface(BookHelper.appTypeface);
        devotionalTitleText.setTypeface(BookHelper.appTypeface);
        commentTitle.setTypeface(BookHelper.appTypeface);
        noCommentText.setTypeface(BookHelper.appTypeface);
        relatedTitle.setTypeface(BookHelper.appTypeface);

        //read more
        descriptionText = rootView.findViewById(R.id.textView_description_scdetial);
        devotionalImageView = rootView.findViewById(R.id.imageView_scd);
        fullDevotionalText = rootView.findViewById(R.id.full_devotional);
        fullDevotionalText.setTypeface(publicSansTypeface);
        RelativeLayout relativeComments = rootView.findViewById(R.id.relative_comments);
        fullConfessionText = rootView.findViewById(R.id.full_confession);
        fullConfessionText.setTypeface(publicSansTypeface);
        confessionTitleText = rootView.findViewById(R.id.title_confession);
        furtherStudyText = rootView.findViewById(R.id.full_furtherstudy);
        furtherStudyText.setTypeface(publicSansTypeface);
        furtherStudyTitle = rootView.findViewById(R.id.title_furtherstudy);
        readingPlanAText = rootView.findViewById(R.id.full_readingplanA);
        readingPlanAText.setTypeface(publicSansTypeface);
        readingPlanATitle = rootView.findViewById(R.id.title_readingplanA);
        readingPlanBText = rootView.findViewById(R.id.full_readingplanB);
        readingPlanBText.setTypeface(publicSansTypeface);
        readingPlanBTitle = rootView.findViewById(R.id.title_readingplanB);
        LinearLayout linMenu = rootView.findViewById(R.id.lin_menu);

        //greeting section
        TextView greetingBodyText = rootView.findViewById(R.id.pastorchris_body);
        ImageView greetingImage = rootView.findViewById(R.id.img_pastorchris);

        //subscription text
        subscriptionText = rootView.findViewById(R.id.subscription_text);
        subscriptionTextAfter = rootView.findViewById(R.id.subscription_text_after);
        // Html.fromHtml renders the font tag, so the appended call to action appears in red after
        // the localized text.
        String todaysDevotional_TextWithRedClause = getString(R.string.subscription_txt)+"<font color=#ff0000> UPGRADE</font>";
        String postSubscribe_TextWithRedClause = getString(R.string.premium_txt)+"<font color=#ff0000>Open in Rhapsody Reader</font>";
        subscriptionText.setText(Html.fromHtml(todaysDevotional_TextWithRedClause));
        subscriptionTextAfter.setText(Html.fromHtml(postSubscribe_TextWithRedClause));

        //description Text Layout
        relatedBooksLayout.setVisibility(View.VISIBLE);
        noBookFoundText.setVisibility(View.GONE);
        noCommentText.setVisibility(View.GONE);
        // Nested scrolling is off and focus is refused so the comment list scrolls with the outer
        // page instead of catching scroll gestures or focus.
        commentList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(linearLayoutManager);
        commentList.setFocusable(false);
        commentList.setNestedScrollingEnabled(false);

        relatedBooksList.setHasFixedSize(true);
        // Related books scroll sideways, unlike the vertical comment list.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        relatedBooksList.setLayoutManager(linearLayoutManager1);
        relatedBooksList.setFocusable(false);
        relatedBooksList.setNestedScrollingEnabled(false);

        //favorite and download
        LinearLayout downloadButtonLayout = rootView.findViewById(R.id.lay_download);
        LinearLayout favoriteButtonLayout = rootView.findViewById(R.id.lay_favorite);
        LinearLayout readButtonLayout = rootView.findViewById(R.id.lay_read);

        // In both network branches below, whatever is stored for today is shown first. Online,
        // related books are also fetched and DevotionalService is started to refresh the home
        // data.
        pclButton = rootView.findViewById(R.id.pcl_button);
        //load devotional from DB or Cloud
        if(BookHelper.isNetworkAvailable(getActivity()))
        {

            //load from db
            this.loadDevotionalFromDb();
            //load related books
            this.loadRelatedBooks();
            //refresh home
            getActivity().startService(new Intent(getActivity(), DevotionalService.class));

        }
        else {
            //load from db
            this.loadDevotionalFromDb();

            //load home json
            this.loadHomeFromAssets();

            //prompt user to connect
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT);
            // Offline, loadDevotionalFromDb still falls back to loadDevotionalFromCloud when
            // today's row is missing. That request fails, and its empty onFailure leaves the
            // devotional views as inflated, so this toast is the only feedback.
            toast.show();
        }

        if(BookHelper.isNetworkAvailable(getActivity()))
        {   //get ads
            // The subscription status is appended as the last part of the ad URL, so active and
            // inactive users request different ad lists.
            String ad_url = ApiUrls.ADS_URL+subscriptionStatus;
            Log.e("check_ad_link", ad_url);
            AsyncHttpClient client = new AsyncHttpClient();
            // The handler is created on the main thread, so its callbacks run there and can add
            // slides directly.
            client.get(ad_url, null,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String res = new String(responseBody);
                    Log.e("check_ad>>", res);

                    try{
                        JSONObject jsonObject = new JSONObject(res);
                        // Each entry in ror_ads needs ad_key_title, img_src, img_link and ad_name.
                        // A missing field throws JSONException, which ends the loop and keeps only
                        // the slides added before it.
                        JSONArray adArray = jsonObject.getJSONArray("ror_ads");

                        for (int i = 0; i < adArray.length(); i++) {
                            JSONObject ad = adArray.getJSONObject(i);

                            String ad_key_title =  ad.getString("ad_key_title");
                            String img_src =  ad.getString("img_src");
                            String img_link =  ad.getString("img_link");
                            String ad_name =  ad.getString("ad_name");

                            // The map is rebuilt for every ad, so the inner loop runs exactly once
                            // and adds one slide per array entry.
                            adImageUrls = new HashMap<>();

                            adImageUrls.put(ad_key_title,img_src);

                            for(String name : adImageUrls.keySet()){
                                TextSliderView textSliderView = new TextSliderView(getActivity());
                                textSliderView.description(ad_name);
                                textSliderView.image(adImageUrls.get(name));
                                textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle().putString("extra",name);
                                sliderLayout.addSlider(textSliderView);



                                // The lambda captures this ad's key and link. "ext" opens img_link
                                // externally, "store" swaps in HomeFragment, "tv" swaps in
                                // VideosFragment, and "subscription" opens SubscriptionActivity.
                                // Any other key does nothing.
                                textSliderView.setOnSliderClickListener(slider -> {
                                    Log.e("sliderclick", "slider has been clicked = "+img_link);
                                    if(ad_key_title.equals("ext"))
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(img_link));
                                        startActivity(intent);
                                    }
                                    else if(ad_key_title.equals("store"))
                                    {
                                        // The main frame is replaced without addToBackStack, so
                                        // Back does not undo this transaction.
                                        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.framlayout_main, new HomeFragment(), "most");
                                        fragmentTransaction.commit();
                                        BookHelper.isDownloading=true;
                                    }
                                    else if(ad_key_title.equals("tv"))
                                    {
                                        FragmentTransaction fragmentTransaction1 = requireActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction1.replace(R.id.framlayout_main, new VideosFragment(), "most");
                                        fragmentTransaction1.commit();
                                        BookHelper.isDownloading=true;
                                    }
                                    else if(ad_key_title.equals("subscription"))
                                    {
                                        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A failed ad request adds no slides, so the slider stays empty while online.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
        else {

            // Slide order follows HashMap iteration order, not the order of the puts below.
            adDrawables = new HashMap<>();
            // The upgrade slide is offered only to users whose status is "inactive".
            if(subscriptionStatus.equals("inactive")) {
                adDrawables.put("Upgrade Your Subscription", R.drawable.ad_upgrade);
            }
            adDrawables.put("ropc",R.drawable.ad_ropc);
            adDrawables.put("Partner with us", R.drawable.ad_partner);
            adDrawables.put("Sponsor A Language",R.drawable.ad_sponsor);
            adDrawables.put("Rhapsody Bible", R.drawable.ad_bible);
            adDrawables.put("RhapsodyBible", R.drawable.ad_bible_2);

            for(String adName : adDrawables.keySet()){
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.description(adName);
                textSliderView.image(adDrawables.get(adName).intValue());
                textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                // These slides use onSliderClick, which dispatches on the "extra" key set just
                // below.
                textSliderView.setOnSliderClickListener(this);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra",adName);
                sliderLayout.addSlider(textSliderView);
            }
        }
        //Set View Pager Transformer
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms before the slider moves on.
        sliderLayout.setDuration(4000);

        // set on click event listener to devotional description text
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionText.setVisibility(View.GONE);
                fullDevotionalText.setVisibility(View.VISIBLE);
                fullConfessionText.setVisibility(View.VISIBLE);
                confessionTitleText.setVisibility(View.VISIBLE);
                furtherStudyText.setVisibility(View.VISIBLE);
                furtherStudyTitle.setVisibility(View.VISIBLE);
                readingPlanAText.setVisibility(View.VISIBLE);
                readingPlanATitle.setVisibility(View.VISIBLE);
                readingPlanBText.setVisibility(View.VISIBLE);
                readingPlanBTitle.setVisibility(View.VISIBLE);

                //record this sync time
                syncStore.recordSync(BookHelper.getTodayDate());
            }
        });

        //  setup event for each menu
        readingPlanAText.setOnClickListener(new View.OnClickListener() {
            // The gate reads the subscriptionStatus field, which refreshUserState updates on every
            // resume, so a purchase made in SubscriptionActivity unlocks the plans after returning
            // here.
            @Override
            public void onClick(View v) {
                //show dialog for subscription
                if(subscriptionStatus.equals("inactive")) {
                    showPremiumDialog(getString(R.string.pop_scripturereading));
                }
                else{
                    showOneYearPlan();
                }
            }
        });

        readingPlanBText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog for subscription
                if(subscriptionStatus.equals("inactive")) {
                    showPremiumDialog(getString(R.string.pop_scripturereading));
                }
                else{
                    showTwoYearPlan();
                }
            }
        });

        furtherStudyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog for subscription
                if(subscriptionStatus.equals("inactive")) {
                    showPremiumDialog(getString(R.string.pop_scripturereading));
                }
                else{
                    showFurtherStudy();
                }
            }
        });

        // Opens a fixed web page through ACTION_VIEW; with no app to handle it, startActivity
        // throws ActivityNotFoundException.
        pclButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://web.kingsch.at/timeline"));
                startActivity(intent);
            }
        });

        subscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(intent);
            }
        });

        //fetch monthly rhapsody here
        subscriptionTextAfter.setOnClickListener(monthlyRhapsody -> openMonthlyBook(monthlyRhapsody));

        // Final so the response listener can fill it; it is shown only after the whole blog array
        // has parsed.
        final List<BlogPost> listBlog = new ArrayList<>();

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // BLOG_URL with "all" appended requests every blog card at once.
        String blogApi = ApiUrls.BLOG_URL +"all";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, blogApi, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("RES", response.toString());

                    // Each card needs id, title, excerpt, content, img_url, postdate and
                    // call_to_action. A single missing field jumps to the catch before the adapter
                    // is set, so no cards are shown at all.
                    JSONArray JArray = response.getJSONObject("CONTENT_CARDS").getJSONArray("blog");

                    Log.e("JARRAY", JArray.toString());

                    for (int i = 0; i < JArray.length(); i++) {
                        JSONObject object = JArray.getJSONObject(i);

                        Log.e("JARRAY2", JArray.toString());
                        Log.e("JOBJECT", object.toString());
                        Log.e("JOBJECT2", object.getString("title"));
                        Log.e("URL", object.getString("call_to_action"));

                        BlogPost blogPost = new BlogPost();

                        blogPost.id = object.getString("id");
                        blogPost.title = object.getString("title");
                        blogPost.excerpt = object.getString("excerpt");
                        blogPost.content = object.getString("content");
                        blogPost.imageUrl = object.getString("img_url");
                        blogPost.postDate = object.getString("postdate");
                        blogPost.callToAction = object.getString("call_to_action");

                        listBlog.add(blogPost);
                    }
                    // An empty array leaves blogList without an adapter, so the section stays
                    // blank.
                    blogList = rootView.findViewById(R.id.rv_dyna_content);
                    blogList.setNestedScrollingEnabled(false);
                    if (!listBlog.isEmpty()) {

                        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
                        blogList.setLayoutManager(linearLayoutManager2);
                        DynamicContentAdapter dynamicContentAdapter = new DynamicContentAdapter(getActivity(), listBlog);
                        blogList.setAdapter(dynamicContentAdapter);

                    }

                } catch (JSONException e) {
                    Log.e("JERROR", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Blog load errors are only logged, with no retry.
                Log.e("DYNA LOG", error.toString());

            }
        });

        requestQueue.add(jsonObjectRequest);

        //return our layout
        return rootView;
    }

    /**
     * Runs refreshUserState first so the subscription texts and profile image match any change
     * made while away.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshUserState();

        //add encryption for downloaded books that was not encrypted
        String bookId  = loginPrefs.getString("sess_book_id",null);
        // openMonthlyBook stores sess_book_id before decrypting a book for reading, so returning
        // from the reader encrypts that book again. The key is not cleared here, so encryptBook
        // runs on every resume while it is set.
        if(bookId != null && !bookId.isEmpty())
        {
            Log.e("sess_book_id->",bookId);
            BookHelper.encryptBook(bookId);
        }
    }

    /**
     * This is called on every resume, so a subscription change made in SubscriptionActivity shows
     * up on return. A missing subscription_status counts as inactive.
     */
    private void refreshUserState() {

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        subscriptionStatus = loginPrefs.getString("subscription_status","inactive");
        Log.e("on refresh session-->", subscriptionStatus);

        // Exactly one of the two subscription texts is visible at any time: the upgrade prompt for
        // "inactive", the premium text for any other status.
        if(subscriptionStatus.equals("inactive"))
        {
            subscriptionText.setVisibility(View.VISIBLE);
            subscriptionTextAfter.setVisibility(View.GONE);
        }
        else
        {
            subscriptionText.setVisibility(View.GONE);
            subscriptionTextAfter.setVisibility(View.VISIBLE);
        }

        String userEmail = loginPrefs.getString("userEmail",null);
        Cursor cursor  = profileDb.getUserByEmail(userEmail);
        // A profile with no local image path gives decodeFile a null path, which yields a null
        // bitmap and an empty image.
        if(cursor != null && cursor.moveToFirst())
        {
            String imgUrl = cursor.getString(cursor.getColumnIndex("local_img_url"));
            Bitmap bm = BitmapFactory.decodeFile(imgUrl);
            profileImage.setImageBitmap(bm);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void loadDevotionalFromCloud(){

        Log.e("devostatus>>", "loading from live");

        // Locale.US keeps the date digits ASCII whatever the device language, so the URL and the
        // stored date key match the database lookup in loadDevotionalFromDb.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        displayDateFormat = new SimpleDateFormat("EEEE, dd MMMM");

        todayDate = dateFormat.format(new Date());
        String realtimeDate = displayDateFormat.format(new Date());

        String URL_DEVOTIONAL = ApiUrls.DEVOTIONAL_URL +todayDate;

        Log.e("devourl>>", URL_DEVOTIONAL);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        // The handler is created on the calling thread, which here is the main thread, so
        // onSuccess can update views.
        client.get(URL_DEVOTIONAL, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("devoresponse>>", new String(responseBody));

                String successResponse = new String(responseBody);

                try {
                    JSONObject successJSON = new JSONObject(successResponse);
                    JSONArray resultArray = successJSON.getJSONArray("result");
                    // When "result" has several entries, only the last one's fields survive the
                    // loop. When it is empty, nothing is saved or shown.
                    if (resultArray.length() == 0) return;
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject devotional = resultArray.getJSONObject(i);
                        devotionalTitle = devotional.getString("title");
                        devotionalExcerpt = devotional.getString("excerpt");
                        devotionalImageUrl = devotional.getString("image") ;
                        devotionalBody =  devotional.getString("body") ;
                        furtherStudyRef = devotional.getString("study") ;
                        confessionRef = devotional.getString("confess") ;
                        readingPlanARef = devotional.getString("BA") ;
                        readingPlanBRef = devotional.getString("BB") ;
                    }

                    //save into db
                    boolean isInserted = devotionalDb.insertArticle(devotionalTitle, devotionalExcerpt, devotionalImageUrl, devotionalBody, furtherStudyRef, confessionRef, readingPlanARef, readingPlanBRef,todayDate);
                    if(isInserted)
                    {
                        Log.e("sqlite--->", "insert OK at "+todayDate);

                    }
                    else{
                        Log.e("sqlite--->", "something wrong "+todayDate);
                    }

                    // A screen that was left meanwhile keeps the saved devotional for its next visit.
                    if (!isAdded()) return;

                    //Put into UI
                    bookNameText.setText("TODAY'S DEVOTIONAL");
                    String todaysDevotional_TextWithRedClause = devotionalExcerpt +"<font color=#ff0000> Read More ...</font>";
                    descriptionText.setText(Html.fromHtml(todaysDevotional_TextWithRedClause));
                    devotionalTitleText.setText(devotionalTitle);
                    Glide.with(getActivity()).load(devotionalImageUrl).into(devotionalImageView);
                    fullDevotionalText.setText(Html.fromHtml(devotionalBody));
                    fullConfessionText.setText(Html.fromHtml(confessionRef));
                    // The references are wrapped in a blue underlined font so they read as links;
                    // the click handlers are attached to the whole TextViews in onCreateView.
                    furtherStudyText.setText(Html.fromHtml("<font color=#0078d7><u>"+furtherStudyRef+"</u></font>"));
                    readingPlanAText.setText(Html.fromHtml("<font color=#0078d7><u>"+readingPlanARef+"</u></font>"));
                    readingPlanBText.setText(Html.fromHtml("<font color=#0078d7><u>"+readingPlanBRef+"</u></font>"));

                    // Only the cloud path shows this dialog, so a devotional served from the
                    // database shows none.
                    if(subscriptionStatus.equals("inactive"))
                    {
                        showSubscribeDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the devotional views unchanged, with no retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * A row for today counts only if its title is non-empty. A row with an empty or null title, or
     * no row at all, falls through to loadDevotionalFromCloud.
     */
    public void loadDevotionalFromDb(){

        Log.e("devo status->", "loading from sqlite");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        displayDateFormat = new SimpleDateFormat("EEEE, dd MMMM");

        todayDate = dateFormat.format(new Date());

        // Looks up with the same yyyy-MM-dd key that loadDevotionalFromCloud uses when saving.
        Cursor cursor = devotionalDb.getByDate(todayDate);

        if( cursor != null && cursor.moveToFirst())
        {
            //check title for empty value
            devotionalTitle = cursor.getString(cursor.getColumnIndex("title"));
            if(devotionalTitle != null && !devotionalTitle.isEmpty())
            {
                devotionalExcerpt = cursor.getString(cursor.getColumnIndex("excerpt"));
                devotionalImageUrl = cursor.getString(cursor.getColumnIndex("img"));
                devotionalBody = cursor.getString(cursor.getColumnIndex("full_devo"));
                furtherStudyRef =  cursor.getString(cursor.getColumnIndex("further"));
                confessionRef = cursor.getString(cursor.getColumnIndex("confession"));
                readingPlanARef = cursor.getString(cursor.getColumnIndex("r1"));
                readingPlanBRef = cursor.getString(cursor.getColumnIndex("r2"));
                String date = cursor.getString(cursor.getColumnIndex("devodate"));
                cursor.close();

                //Put into UI
                bookNameText.setText("TODAY'S DEVOTIONAL");
                String todaysDevotional_TextWithRedClause = devotionalExcerpt +"<font color=#ff0000> Read More ...</font>";
                descriptionText.setText(Html.fromHtml(todaysDevotional_TextWithRedClause));
                devotionalTitleText.setText(devotionalTitle);
                Glide.with(getActivity()).load(devotionalImageUrl).into(devotionalImageView);
                fullDevotionalText.setText(Html.fromHtml(devotionalBody));
                fullConfessionText.setText(Html.fromHtml(confessionRef));
                furtherStudyText.setText(Html.fromHtml("<font color=#0078d7><u>"+furtherStudyRef+"</u></font>"));
                readingPlanAText.setText(Html.fromHtml("<font color=#0078d7><u>"+readingPlanARef+"</u></font>"));
                readingPlanBText.setText(Html.fromHtml("<font color=#0078d7><u>"+readingPlanBRef+"</u></font>"));
            }
            else{
                //shift to live
                this.loadDevotionalFromCloud();
            }
        }
        else{  //load devotional if not available in sqlite

            Log.e("devo status->", "devo not found in sqlite, shifting to cloud");

            //load from cloud
            this.loadDevotionalFromCloud();
        }
    }



    /**
     * Clears the shared static list ApiUrls.sharedBooks, then refills it from BOOK_FRONT_URL.
     * Every related book of every EBOOK_APP entry is appended to that one list.
     */
    public void loadRelatedBooks() {

        // setup related books
        ApiUrls.sharedBooks.clear();
        String URL_BOOK_DETAIL = ApiUrls.BOOK_FRONT_URL;
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(URL_BOOK_DETAIL, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String ebookResponse = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(ebookResponse);
                    JSONArray bookArray = json.getJSONArray("EBOOK_APP");
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookDetail = bookArray.getJSONObject(i);
                        JSONArray relatedBooksArray = bookDetail.getJSONArray("related_books");

                        List<BookItem> relatedBooks = new ArrayList<BookItem>();
                        ArrayList<CommentItem> bookList = new ArrayList<CommentItem>();

                        if (relatedBooksArray.length() != 0) {
                            for (int j = 0; j < relatedBooksArray.length(); j++) {
                                JSONObject bookconfig = relatedBooksArray.getJSONObject(j);
                                String id = bookconfig.getString("id");
                                String bookName = bookconfig.getString("book_title");
                                String bookCoverImageUrl = bookconfig.getString("book_cover_img");
                                String bookAuthorName = bookconfig.getString("author_name");

                                // Within one entry, each BookItem is given the same relatedBooks
                                // and bookList objects; bookList never receives items here.
                                BookItem b = new BookItem(id, bookName,
                                        "",
                                        ApiUrls.IMAGE_URL + bookCoverImageUrl,
                                        "",
                                        "",
                                        "",
                                        "0",
                                        "0",
                                        "0",
                                        bookAuthorName, relatedBooks, bookList);

                                relatedBooks.add(b);

                                ApiUrls.sharedBooks.add(new BookItem(id, bookName,
                                        "",
                                        ApiUrls.IMAGE_URL + bookCoverImageUrl,
                                        "",
                                        "",
                                        "",
                                        "0",
                                        "0",
                                        "0",
                                        bookAuthorName, relatedBooks, bookList));
                            }
                        }
                    }

                    // If no entry had related books, sharedBooks is empty and get(0) throws. The
                    // generic catch below logs that, and no adapter is set.
                    if (isAdded()) {

                        BookAdapter relatedBooksAdapter = new BookAdapter(getActivity(), ApiUrls.sharedBooks.get(0).getRelatedBooks());
                        relatedBooksList.setAdapter(relatedBooksAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Registered on every successful HTTP reply, even when parsing failed. After a
                // failed request the button has no listener.
                viewAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.framlayout_main, new HomeFragment(), "most");
                        fragmentTransaction.commit();
                        BookHelper.isDownloading=true;
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });


    }

    public void showOneYearPlan(){
        // Without a devotional there is no reading to show.
        if (readingPlanARef == null) return;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder( getActivity());
        builder.setTitle("ONE YEAR READING PLAN");


        final WebView webView = new WebView(getActivity());
        // An & in the reference would start a new query parameter, so it is sent as ; instead; for
        // example A&B becomes A;B.
        String bibleObj = readingPlanARef.replace("&",";");
        webView.loadUrl(ApiUrls.backend("https://backend.devotionals.example/bible.php?reading=")+bibleObj);
        // Loading tapped links back into the same WebView keeps navigation inside the dialog
        // instead of opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });


        builder.setView(webView);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    public void showTwoYearPlan(){
        // Same guard as showOneYearPlan: there is nothing to show before a devotional has loaded.
        if (readingPlanBRef == null) return;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder( getActivity());
        builder.setTitle("TWO YEAR READING PLAN");


        final WebView webView = new WebView(getActivity());
        String bibleObj = readingPlanBRef.replace("&",";");

        Log.e("bible-->", bibleObj);

        webView.loadUrl(ApiUrls.backend("https://backend.devotionals.example/bible.php?reading=")+bibleObj);
        // With any WebViewClient set, links stay in the WebView by default; this one only logs
        // page start and finish.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("webview", "done");
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("webview", "loading ...");
            }
        });


        builder.setView(webView);

        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());
        builder.show();
    }


    public void showFurtherStudy(){
        // Mirrors showOneYearPlan with the further-study reference and the same & to ; rewrite.
        if (furtherStudyRef == null) return;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder( getActivity());
        builder.setTitle("FURTHER STUDY");


        final WebView webView = new WebView(getActivity());
        String bibleObj = furtherStudyRef.replace("&",";");
        webView.loadUrl(ApiUrls.backend("https://backend.devotionals.example/bible.php?reading=")+bibleObj);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });


        builder.setView(webView);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Lines are joined without separators, which is harmless for JSON. If the asset cannot be
     * read, the partial or empty text is still saved under "home" with today's date.
     */
    public void loadHomeFromAssets(){
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        todayDate = dateFormat.format(new Date());

        StringBuffer jsonString = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("home_sept.txt")));
            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                jsonString.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    e.printStackTrace();
                }
            }
        }

        String json = jsonString.toString();
        Log.i("JSON HOME FILE", json);

        //save into our homeJsonStore store localsqlite
        boolean isInserted = homeJsonStore.save("home", json, todayDate);
        if(isInserted)
        {
            Log.e("(json)sqlite--->", "insert OK at "+todayDate);
        }
        else{ Log.e("(json)sqlite--->", "someting wrong"+todayDate); }
    }


    /**
     * The monthly book is found by its title, made from the English month name plus "
     * Rhapsody", e.g. "March Rhapsody", whatever the device's language.
     */
    private void openMonthlyBook(View view){

        displayDateFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        String realtimeDate = displayDateFormat.format(new Date());
        String month_rhapsody_title = realtimeDate+" Rhapsody";
        Log.e("OEPBSmonth->", month_rhapsody_title);

        Cursor cursor = monthlyBookDb.findBookByTitle(month_rhapsody_title);
        if(cursor != null && cursor.moveToFirst())
        {
            // The same download column gives two candidates: the stored path as is, and that path
            // with ".epub" appended.
            String book_path = cursor.getString(cursor.getColumnIndex("book_download_url"));
            String alt_book_path = cursor.getString(cursor.getColumnIndex("book_download_url"))+".epub";
            Log.e("check url", book_path);
            Log.e("check url", alt_book_path);
            cursor.close();

            //record the today sync date
            String todayDate = BookHelper.getTodayDate();
            // The sync date is recorded as soon as the book row is found, before either file is
            // checked.
            syncStore.recordSync(todayDate);

            //open book
            File file = new File(book_path);
            File alt_file = new File(alt_book_path);
            // If the row exists but neither file is on disk, nothing opens and no message appears.
            if(file.exists())
            {
                GalleLio galleLio = GalleLio.get();
                Config config = AppUtil.getSavedConfig(getActivity());
                // A saved reader config is reused when present, but horizontal-only paging is
                // forced on every open.
                if(config == null)
                    config = new Config();
                config.setAllowedDirection(Config.AllowedDirection.ONLY_HORIZONTAL);
                galleLio.setConfig(config, true).openBook(book_path);

            } else if(alt_file.exists())
            {
                // Strips every non-digit from the whole path, including directory names. For
                // example "/data/user/0/x/57.epub" gives "057", which parses to 57. A path without
                // digits, or with more digits than an int holds, makes parseInt throw
                // NumberFormatException.
                int bookId = Integer.parseInt(alt_book_path.replaceAll("\\D+",""));
                Log.e("check er", String.valueOf(bookId));
                loginPrefsEditor.putString("sess_book_id", String.valueOf(bookId));
                // commit writes synchronously, so sess_book_id is stored before the reader opens
                // and onResume can find it on return.
                loginPrefsEditor.commit();

                //decrypt book here before opening
                BookHelper.decryptBook(String.valueOf(bookId));

                GalleLio galleLio = GalleLio.get();
                Config config = AppUtil.getSavedConfig(getActivity());
                if(config == null)
                    config = new Config();
                config.setAllowedDirection(Config.AllowedDirection.ONLY_HORIZONTAL);
                galleLio.setConfig(config, true).openBook(book_path);
            }
        }
        else{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder( getActivity());
            builder.setMessage("The "+month_rhapsody_title+" is not available in your Library. Please Download it from the Store");
            // The listener is empty because AlertDialog buttons dismiss the dialog on their own.
            builder.setPositiveButton("Close",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

   public void showSubscribeDialog() {
       // Guards against the cloud callback arriving after the fragment has lost its activity.
       if (getActivity() != null) {
           AlertDialog.Builder builder;

           builder = new AlertDialog.Builder(getActivity());
           View v = getLayoutInflater().inflate(R.layout.alert_dialog_with_imageview, null);

           // The subscribe action sits on the negative button and CANCEL on the positive one; a
           // null listener just dismisses.
           builder.setNegativeButton("SUBSCRIBE NOW / USE CODE", (dialog, which) -> openSubscriptionScreen(dialog,which));

           builder.setPositiveButton("CANCEL", null);



           builder.setView(v);
           builder.show();
       }
   }

    private void showPremiumDialog(String text)
    {
        // The content view is passed only so the inflated layout gets proper layout params;
        // attachToRoot is false, so the dialog owns the view.
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.txt_premium_content);

        textView.setText(text);
        builder.setPositiveButton("SUBSCRIBE NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                //open master subscription ui here
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            }
        });
        builder.setNegativeButton("CANCEL", null);
        builder.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started; onStop removes it, so onDataChanged is
        // never delivered to a stopped screen.
        adEventBus.addListener(this);
    }

    @Override
    public void onStop() {
        adEventBus.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        groupedVideosTitle = getView().findViewById(R.id.title_for_grouped_videos);
        videoList = getView().findViewById(R.id.recycler_view_videos);

        //Set component
        groupedVideosTitle.setText(getString(R.string.rhapsody_sample_vids_title));
        LinearLayoutManager horizontalLayout = (LinearLayoutManager)videoList.getLayoutManager();
        horizontalLayout.setOrientation(RecyclerView.HORIZONTAL);

        String storedValue = AppUtils.readStoredValue(getContext(), "RESPONSE_KEY_FEATURED_VIDEOS");
        // The cached response is drawn first so videos appear at once; the fetch that follows
        // replaces them and refreshes the cache.
        showFeaturedVideos(storedValue);


        fetchFeaturedVideos();
    }
}
