/*
 * Shows a four-slide introduction pager with page dots and a Get Started button, and while being
 * created it also fills local storage and reports the device to a backend. onCreate first starts
 * an asynchronous download of today's devotional into DevotionalDatabase. It then copies four
 * bundled asset files into HomeJsonStore under fixed keys dated today, sets a preference flag and
 * sends a tracking request, and only then builds the slides, adapter and dots. The page listener,
 * the dots array and currentPage together decide when the Get Started button slides in or out, and
 * that button opens SplashScreenActivity. The loaders share dateFormat and todayDate, and each one
 * rewrites both fields.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calleto.R;
import com.calleto.Util.ApiUrls;

import cz.msebera.android.httpclient.Header;

import data.local.db.DevotionalDatabase;
import data.local.db.HomeJsonStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingActivity extends AppCompatActivity {


    /**
     * Container that createDots fills with one ImageView per slide.
     */
    private LinearLayout dotsLayout;
    /**
     * Page count taken from adapter.getCount() in createDots; the page listener loops over it to
     * reset every dot.
     */
    private int dotCount;
    /**
     * Indexed by page position, so dots[position] in onPageSelected is the dot of the selected
     * page.
     */
    private ImageView[] dots;
    private ViewPager pager;
    private OnboardPagerAdapter adapter;
    /**
     * One-based number of the last selected page, written at the end of onPageSelected and 0
     * before any selection; comparing it with the new position tells the listener which direction
     * the user moved.
     */
    int currentPage = 0;
    private Button nextButton;
    private Button getStartedButton;
    /**
     * Filled by loadSlides before the adapter is built from it.
     */
    ArrayList<OnboardItem> slides = new ArrayList<OnboardItem>();
    SharedPreferences prefs;
    /**
     * Fields of the article parsed in fetchArticles' success callback; they stay null until that
     * callback runs, and the loaders also rewrite todayDate.
     */
    String title, excerpt, image, body, study, confess, optionA, optionB, todayDate;
    SimpleDateFormat dateFormat, displayFormat;
    /**
     * database receives downloaded articles, while cacheHelper receives the asset JSON under a
     * name key and a date.
     */
    DevotionalDatabase database;
    HomeJsonStore cacheHelper;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new DevotionalDatabase(this);
        cacheHelper = new HomeJsonStore(this);



        // The request runs asynchronously, and its callback writes to the database after onCreate
        // has returned, so nothing below waits for it.
        fetchArticles();


        // Each loader reads its asset on the calling thread and saves the text before the UI is
        // built; the keys used are scd, home, latest and cat_list.
        loadScdJson();
        loadHomeJson();
        loadLatestJson();
        loadCatListJson();

        // Every creation of this activity writes have_not_seen as false, and commit writes
        // synchronously before returning.
        prefs=getSharedPreferences("greet_once_13", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("have_not_seen", false);
        editor.commit();
        Log.e("PREF", "FALSE SET");



// Fire-and-forget: the response is only logged and onCreate does not wait for it.
trackDevice();


        getStartedButton = findViewById(R.id.btn_get_started);
        pager = findViewById(R.id.pager_introduction);
        dotsLayout = findViewById(R.id.viewPagerCountDots);
        nextButton = findViewById(R.id.btn_next);

        // The slides must be in the list before the adapter is built from it, and createDots at
        // the end relies on the adapter's count.
        loadSlides();

        adapter = new OnboardPagerAdapter(this, slides);

        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then marks the selected one, so only the current page's dot
                // is highlighted.
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.non_selected_item_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.selected_item_dot));

                // With four slides dotCount is 4. Arriving at index 3 from index 2 (currentPage 3)
                // shows the button, and arriving at index 2 from index 3 (currentPage 4) hides it;
                // other selections leave its visibility unchanged.
                if (position + 1 == dotCount && currentPage == dotCount - 1) {
                    showGetStartedButton();
                } else if (position + 1 == dotCount - 1) {

                    if (currentPage == dotCount) {
                        hideGetStartedButton();

                    }
                }
                // Stored one-based so the next selection can compare against it.
                currentPage = position + 1;


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the splash screen without finishing this activity, so Back returns to the
                // introduction.
                Intent intent = new Intent(OnBoardingActivity.this, SplashScreenActivity.class);
                startActivity(intent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On the last page the target is one past the end; ViewPager clamps it to the last
                // index, so the click does nothing there.
                pager.setCurrentItem(offsetFromCurrentPage(+1), true);
            }
        });

        // Runs after the adapter is set because dotCount comes from adapter.getCount().
        createDots();


    }

    /**
     * Copies the bundled home.txt asset into the cache under key home, stamped with today's date
     * in yyyy-MM-dd form.
     */
    public void loadHomeJson() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDate = dateFormat.format(new Date());

        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("home.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            // readLine strips line terminators, so lines are joined with nothing between them: a
            // file with lines a and b becomes ab.
            while ((mLine = reader.readLine()) != null) {
                //process line
                buffer.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
        }

        // If opening or reading fails, whatever was read so far, possibly nothing, is still saved
        // below.
        String text = buffer.toString();


        Log.i("JSON HOME FILE", text);

        // save reports success as a boolean, and the result is only logged.
        if (cacheHelper.save("home", text, todayDate)) {
            Log.e("(json)sqlite--->", "insert OK at " + todayDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong" + todayDate);

        }

    }

    /**
     * Same read-and-save steps as loadHomeJson, for the cat_list.txt asset under key cat_list.
     */
    public void loadCatListJson() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDate = dateFormat.format(new Date());

        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("cat_list.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                buffer.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
        }

        String text = buffer.toString();


        Log.i("JSON cat_list FILE", text);

        if (cacheHelper.save("cat_list", text, todayDate)) {
            Log.e("(json)sqlite--->", "insert latest OK at " + todayDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong" + todayDate);

        }

    }

    /**
     * Same read-and-save steps as loadHomeJson, for the latest_sept.txt asset under key latest.
     */
    public void loadLatestJson() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDate = dateFormat.format(new Date());

        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("latest_sept.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                buffer.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
        }

        String text = buffer.toString();


        Log.i("JSON LATEST FILE", text);

        if (cacheHelper.save("latest", text, todayDate)) {
            Log.e("(json)sqlite--->", "insert latest OK at " + todayDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong" + todayDate);

        }

    }

    //function to display hidden "GET STARTED BUTTON"
    public void showGetStartedButton() {
        // The button becomes visible as the slide-up animation starts, and the animation is
        // cleared when it ends so the view rests at its laid-out position.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_anim);
        getStartedButton.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getStartedButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getStartedButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    //function to hide hidden "GET STARTED BUTTON"
    public void hideGetStartedButton() {
        // Visibility changes to GONE only when the slide-down ends, so the button stays on screen
        // while it moves out.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_anim);
        getStartedButton.startAnimation(animation);


        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getStartedButton.clearAnimation();
                getStartedButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Returns the page index at the given offset from the current page.
     */
    private int offsetFromCurrentPage(int offset) {
        // For example, current item 1 and offset +1 give 2; the result is not bounded here, so
        // callers rely on ViewPager clamping it.
        return pager.getCurrentItem() + offset;
    }

    //function to add "SLIDES" in the SlideArrayList
    public void loadSlides() {


        // The three arrays are parallel: index i of each describes slide i, and the loop runs to
        // images.length, so every array needs at least as many entries as images.
        int[] headings = new int[]{
                R.string.ob_header1,
                R.string.ob_header2,
                R.string.ob_header3,
                R.string.ob_header4,
        };

        int[] descriptions = new int[]{
                R.string.ob_desc1,
                R.string.ob_desc2,
                R.string.ob_desc3,
                R.string.ob_desc4
        };

        int[] images = new int[]{
                R.drawable.screen1,
                R.drawable.screen2,
                R.drawable.screen3,
                R.drawable.screen4
        };


        for (int i = 0; i < images.length; i++) {
            // Builds one item per slide from the resource IDs, resolving the strings now.
            OnboardItem item = new OnboardItem();
            item.setImageRes(images[i]);
            item.setHeader(getResources().getString(headings[i]));
            item.setDescription(getResources().getString(descriptions[i]));
            slides.add(item);
        }

    }


    //function to create one dot per slide
    private void createDots() {

        // The dot count follows the adapter, so adding a slide in loadSlides adds a dot.
        dotCount = adapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixels, so the gap between dots varies with screen density.
            params.setMargins(6, 0, 6, 0);


            dotsLayout.addView(dots[i], params);

        }

        //highlight the dot of the first page
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }




    /**
     * Same read-and-save steps as loadHomeJson, for the scd.txt asset under key scd.
     */
    public void loadScdJson() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDate = dateFormat.format(new Date());

        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("scd.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                buffer.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
        }

        String text = buffer.toString();


        Log.i("JSON BOOK FILE", text);

        if (cacheHelper.save("scd", text, todayDate)) {
            Log.e("(json)sqlite--->", "insert OK at " + todayDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong" + todayDate);

        }

    }

    /**
     * Requests today's devotional by appending the yyyy-MM-dd date to DEVOTIONAL_URL and stores
     * the parsed result through database.insertArticle.
     */
    public void fetchArticles() {

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        displayFormat = new SimpleDateFormat("EEEE, dd MMMM");
        todayDate = dateFormat.format(new Date());
        displayFormat.format(new Date());


        String url = ApiUrls.DEVOTIONAL_URL + todayDate;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                Log.d("Response", response);


                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarray = jobj.getJSONArray("result");
                    // Each item overwrites the shared fields, so only the last element of result
                    // reaches insertArticle: with three items, the third is stored.
                    for (int i = 0; i < jarray.length(); i++) {

                        JSONObject item = jarray.getJSONObject(i);
                        // getString throws JSONException for a missing key, which skips the insert
                        // for the whole response.
                        title = item.getString("title");
                        excerpt = item.getString("excerpt");
                        image = item.getString("image");
                        body = item.getString("body");
                        study = item.getString("study");
                        confess = item.getString("confess");
                        optionA = item.getString("BA");
                        optionB = item.getString("BB");

                    }

                    // An empty "result" stores no row of empty fields for the date.
                    if (jarray.length() > 0 && database.insertArticle(title, excerpt, image, body, study, confess, optionA, optionB, todayDate)) {
                        Log.e("sqlite--->", "insert OK at " + todayDate);
                    } else {
                        Log.e("sqlite--->", "something wrong " + todayDate);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            // Network and HTTP errors are ignored, so nothing is stored or logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

        });


    }

    /**
     * Avoids repeating the manufacturer when the model already begins with it: manufacturer X with
     * model X 10 gives X 10, while model Z5 gives X Z5. The prefix check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public void trackDevice() {

        // Either read can return null if the setting is absent, and String.valueOf below then
        // sends the text null.
        String deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
        String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String devicetype = "mobile";
        String os = "android";

        // The values go as parameters, which the client encodes, so reserved characters in a name
        // cannot alter the query.
        String url = ApiUrls.backend("https://backend2.devotional.example/track/update_new.php?");
        RequestParams params = new RequestParams("os", os, "device", devicetype, "deviceid", String.valueOf(deviceid), "name", String.valueOf(deviceName), "devicename", getDeviceName());

        // Only the base URL string is changed here; spaces in it become %20, while RequestParams
        // encodes the values.
        url = url.replaceAll(" ", "%20");

        Log.e("deviceid->", deviceName + "....." + getDeviceName());

        Log.e("deviceid->", url);

        AsyncHttpClient client = new AsyncHttpClient();
        // The parameters are appended to the GET request as a query string.
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                Log.e("track response", response);


                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarray = jobj.getJSONArray("result");
                    // Each status in result is only logged, and an empty status is logged as the
                    // word empty.
                    for (int i = 0; i < jarray.length(); i++) {

                        JSONObject item = jarray.getJSONObject(i);
                        String status = item.getString("status");

                        if (status.isEmpty()) {
                            Log.e("affiliate result->", "empty");

                        } else {

                            Log.e("affiliate result->", status);

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            // Failures are ignored, and tracking is not retried.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }
        });


    }


}
