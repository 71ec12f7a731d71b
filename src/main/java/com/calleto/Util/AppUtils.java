/*
 * Static helpers used across the app: unit and date conversion, key-value reads and writes through
 * a PlayerDefaults store, user details read from the "login" shared preferences,
 * JSON-to-VideoEntry parsing, and window, share and status bar tweaks. Each PlayerDefaults helper
 * creates a new store, works only when open() returns 0, and closes the store again after the read
 * or write. The JSON path runs parseVideoList over an array, and it calls parseVideo for each
 * element. Apart from the two URL constants and the log tag, which are fixed when the class loads,
 * the methods keep no state.
 */
package com.calleto.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calleto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ebook.database.PlayerDefaults;
import app.model.VideoEntry;
import app.model.VideoItem;

public class AppUtils {

    /**
     * Both URLs are built once when the class loads, from getDefaultLocale's fixed value rather
     * than getUserLocale, so a user's chosen locale never changes them.
     */
    public static final String streamUrl = ApiUrls.backend("https://api.service.example/?stream&lang=")+ getDefaultLocale();
    public static final String devotionalUrl = ApiUrls.backend("https://api.service.example/?lang=")+ getDefaultLocale() +"&devotional";
    private static String logTag = "..."+AppUtils.class.getSimpleName();

    public static float dpToPx(final float dpValue, Context context) {
        // Scales by densityDpi over the 160 dpi baseline. For example, on a 480 dpi screen the
        // scale is 3, so 10 dp becomes 30 px.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dpValue * scale;
    }

    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever the device locale is; the result looks like
        // "2024-03-05" in the device's current time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date());
    }

    public static int getDownloadErrorResId(VideoEntry sample) {
        // The cast throws ClassCastException for any VideoEntry that is not a VideoItem.
        VideoItem video = (VideoItem) sample;
        // The checks run in a fixed order: DRM first, then an ad tag, then the URI scheme. A DRM
        // video that also has an ad tag reports only the DRM message.
        if (video.drmInfo != null) {
            return R.string.download_drm_unsupported;
        } else if (video.adTagUri != null) {
            return R.string.download_ads_unsupported;
        } else {
            String scheme = video.uri.getScheme();
            // The comparison is case-sensitive, and a URI with no scheme gives null here. Both
            // "HTTP" and a relative URI therefore fall through to download_scheme_unsupported,
            // while a "https" URI returns 0, meaning no error resource.
            boolean isProgressive = "http".equals(scheme) || "https".equals(scheme);
            return isProgressive ? 0 : R.string.download_scheme_unsupported;
        }
    }

    public static String readStoredValue(Context context, String key) {
        PlayerDefaults values = new PlayerDefaults(context);
        // A null result can mean either that the store did not open or that the key has no stored
        // value; callers cannot tell the two apart.
        if (values.open() == 0) {
            String value = values.getValue(key);
            values.close();
            return value;
        } else {
            return null;
        }
    }

    public static String getDefaultLocale() {
        return "chinese";
    }

    public static String getUserLocale(Context context) {
        // Reads the same "login" preferences file that BookHelper writes to; each getter returns
        // null until its key has been stored.
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("user_locale_code", null);
    }

    public static String getUserEmail(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userEmail", null);
    }

    public static String getUserName(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userName", null);
    }

    /**
     * Falls back to defaultValue both when the store fails to open and when the key is missing.
     * For example, key "speed" with no row and default "1.0" returns "1.0".
     */
    public static String getStoredOrDefault(Context context, String key, String defaultValue){
        String value = null;
        PlayerDefaults db = new PlayerDefaults(context);
        String stored;
        if (db.open() == 0) {
            stored = db.getValue(key);
            if (stored != null){
                value =  stored;
            } else {
                value = defaultValue;
            }
            db.close();
        } else {
            value = defaultValue;
        }
        return value;
    }

    public static void setFullscreen(AppCompatActivity activity){
        // Passing FLAG_FULLSCREEN as both value and mask turns on only that flag and leaves the
        // window's other flags alone.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static VideoEntry parseVideo(JSONObject item) {
        try {
            // Each of the keys videoid (int), title, thumbnail, description and url is required.
            // If any one is missing or has the wrong type, the call throws JSONException, and the
            // method returns null instead of a partial object.
            return new VideoItem(
                    item.getInt("videoid"),
                    item.getString("title"),
                    null,
                    item.getString("thumbnail"),
                    item.getString("description"),
                    Uri.parse(item.getString("url")),
                    null,
                    null,
                    null,
                    null,
                    null
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<VideoEntry> parseVideoList(Context context, JSONArray items) {
        ArrayList<VideoEntry> videoList = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                // A malformed entry adds null to the list instead of stopping the loop, so callers
                // must allow for null elements.
                videoList.add(parseVideo(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // This catch is reached only when an element is not a JSON object. The entries parsed
            // before it stay in the returned list, and the message is shown only when a context
            // was passed.
            if (context != null){
                i.a.a.d.b(context, context.getString(R.string.json_error), Toast.LENGTH_LONG).show();
            }
        }
        return videoList;
    }

    public static String readAssetFile(Context context, String file) {
        String line = null;
        StringBuilder contents = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            while ((line = bufferedReader.readLine()) != null) {
                Log.d(logTag, "addpening: "+line);
                // readLine strips line terminators, so the lines are joined with nothing between
                // them. For example, a file holding "a\nb" yields "ab".
                contents.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            // On a read error, whatever was appended before the failure is still returned,
            // possibly an empty string.
            e.printStackTrace();
            Log.e(logTag, "failed to read assets file: "+file);
        }
        Log.d(logTag, "readAssetsFile for "+file+" retuning: "+line);
        return contents.toString();
    }

    public static void saveResponse(Context context, String trackName, String jsonResponse) {
        PlayerDefaults responses = new PlayerDefaults(context);
        if (responses.open() == 0) {
            // The response is stored under the track name as its key; the row id returned by
            // setValue is used only for the log.
            int rowId = responses.setValue(trackName, jsonResponse);
            responses.close();
            Log.d(logTag, "Saved response with RowID: "+rowId);
        } else {
            Log.e(logTag, "Failed to save response: ");
        }
    }

    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only while the window draws its own system bar
            // backgrounds, so the flag is added first. Below API 21 the whole method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void storeValue(Context context, String key, String value) {
            PlayerDefaults db = new PlayerDefaults(context);
            // If the store fails to open, the value is dropped without any report.
            if (db.open() == 0) {
                db.setValue(key, value);
                db.close();
            }
    }

    public static void shareApp(Context context ){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            String shareText = "\n" + context.getString(R.string.check_out_this_amazing_app) + "\n\n";
            shareText = shareText + "https://play.google.com/store/apps/details?id=com.calleto" + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Any failure while building or launching the chooser is swallowed, so the call never
            // throws to its caller.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_one)));
        } catch (Exception e) {
        }
    }

    public static String getDefaultCurrency(Context context) {
        // Returns a fixed code whatever context is passed.
        return "USD";
    }
}
