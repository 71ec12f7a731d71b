/*
 * Runs as a sticky started service that prepares tomorrow's content and syncs notes. Each start
 * computes tomorrow's date and opens the local stores. When the devotional store has no entry for
 * that date, it starts asynchronous downloads of the devotional, the default book, home, latest
 * and category lists, then pushes every local note and pulls the server's notes. List bodies are
 * cached raw in the JSON store by name and tomorrow's date, while the devotional is parsed into
 * its own store. The requests overlap and finish in any order, and the fetch methods share the
 * tomorrowDate and dateFormat fields.
 */
package com.calleto.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.gallelio.model.sqlite.NotesDBHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.Util.ApiUrls;

import cz.msebera.android.httpclient.Header;

import app.ebook.database.BookStore;
import app.core.db.DatabaseHelper;
import data.local.db.DevotionalDatabase;
import data.local.db.HomeJsonStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevotionalService extends Service {
    /**
     * Created in onStartCommand; every fetch callback and both note methods use these, so none of
     * them may run before a start command.
     */
    DevotionalDatabase devotionalDb;
    NotesDBHelper notesDb;
    HomeJsonStore jsonCacheDb;

    SimpleDateFormat dateFormat;
    /**
     * Each fetch method rewrites tomorrowDate, and callbacks read the field when their response
     * arrives rather than when the request was made. title through bibleB hold the devotional
     * entry being parsed until the single insert.
     */
    String tomorrowDate,title,excerpt,image,body,study,confess,bibleA,bibleB;
    private static SharedPreferences prefs;

    /**
     * Stores the category list body unparsed under the key "cat_list"; a failed save is only
     * logged and a failed request is ignored.
     */
    public void fetchCatList(){
        // tomorrow's date, used as the cache key
        Calendar tmr = Calendar.getInstance();
        // Calendar.add rolls over month and year, so 31 December yields 1 January of the next
        // year.
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);

        String url = ApiUrls.CATEGORY_LIST_URL;
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 100,000,000 ms is 100,000 s, about 27.8 hours, so a
        // stalled request is kept open for over a day.
        client.setTimeout(100000000);
        client.get(url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // new String decodes the body with the platform default charset; the same text is
                // logged and then saved.
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                if (jsonCacheDb.save("cat_list", result, tomorrowDate)) {
                    Log.e("(json cat_list)sqlite", "---->insert OK at tomorrow " + tomorrowDate);
                } else {
                    Log.e("(json latest)sqlite", "------->someting wrong" + tomorrowDate);
                }

            }

            // Nothing is stored on failure. A later start retries only while tomorrow's devotional
            // is still missing, so this list stays uncached for that date once the devotional has
            // been saved.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }
    /**
     * Same flow as fetchCatList, caching the home endpoint's body under "home".
     */
    public void fetchHome(){
        // tomorrow's date, used as the cache key
        Calendar tmr = Calendar.getInstance();
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);

        String url = ApiUrls.HOME_URL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                if (jsonCacheDb.save("home", result, tomorrowDate)) {
                    Log.e("(json home)sqlite--->", "home insert OK at tomorrow " + tomorrowDate);
                } else {
                    Log.e("(json home)sqlite--->", "someting wrong" + tomorrowDate);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }
    /**
     * Same flow, caching the latest list under "latest".
     */
    public void fetchLatest(){
        // tomorrow's date, used as the cache key
        Calendar tmr = Calendar.getInstance();
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);

        String url = ApiUrls.LATEST_URL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                if (jsonCacheDb.save("latest", result, tomorrowDate)) {
                    Log.e("(json latest)sqlite--->", "latest insert OK at tomorrow " + tomorrowDate);
                } else {
                    Log.e("(json latest)sqlite--->", "someting wrong" + tomorrowDate);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }
    /**
     * Requests tomorrow's devotional by appending the yyyy-MM-dd date to the URL, then parses the
     * "result" array into one stored row dated tomorrow.
     */
    public void fetchDevotional(){
        // prepare the date inorder to add to API url parameer
        Calendar tmr = Calendar.getInstance();
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);

        String url = ApiUrls.DEVOTIONAL_URL + tomorrowDate;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("result");

                    // Every entry overwrites the same fields, so with several entries only the
                    // last one is saved; a missing key aborts parsing and nothing is stored.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        title = jsonObject.getString("title");
                        excerpt = jsonObject.getString("excerpt");
                        image = jsonObject.getString("image");
                        body = jsonObject.getString("body");
                        study = jsonObject.getString("study");
                        confess = jsonObject.getString("confess");
                        bibleA = jsonObject.getString("BA");
                        bibleB = jsonObject.getString("BB");


                    }

                    // save to db; an empty answer saves nothing, so the day is asked for again
                    if (jsonArray.length() > 0 && devotionalDb.insertArticle(title, excerpt, image, body, study, confess, bibleA, bibleB, tomorrowDate)) {
                        Log.i("sqlite service--->", "insert OK at " + tomorrowDate);
                    } else {
                        Log.e("sqlite service--->", "something wrong " + tomorrowDate);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    /**
     * Caches the default book endpoint's body under "scd", keyed by tomorrow's date like the other
     * lists.
     */
    public void fetchScd(){
        // tomorrow's date, used as the cache key
        Calendar tmr = Calendar.getInstance();
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);
       Log.e("tomorrow date is -->", tomorrowDate);

        String url = ApiUrls.DEFAULT_BOOK_URL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url,null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));

                // parse json
                String result = new String(response);
                if (jsonCacheDb.save("scd", result, tomorrowDate)) {
                    Log.e("(json-scd)sqlite--->", "service insert OK at tomorrow " + tomorrowDate);
                } else {
                    Log.e("(json-scd)sqlite--->", "ERROR AT " + tomorrowDate);
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    /**
     * Linear search of the stored dates for tomorrow. index ends as the 1-based position of the
     * match, for example 2 when tomorrow is the second date. An empty list counts as not found and
     * triggers a full run.
     */
    public void ensureScheduled(String tomorrow, ArrayList<String> allDate){
        int index=0, found=0;
        for (String temp:allDate){
            index++;
            if (temp.equals(tomorrow)){
                found=1;
                break;
            }
        }
        if (found !=0){
            Log.e("search result-->",tomorrow+" Devotional Found in position : "+ index);
            Log.e("SERVICE", "...........no need to run");
        }else{
            Log.e("search result -->",tomorrow+" Devotional not found");
            Log.e("SERVICE", "...........started: fetching devotional");


            // start api downloads

            fetchDevotional();
            // fetchDevotional and these calls each return as soon as their request is started, so
            // the downloads overlap and finish in any order.
            fetchScd();
            fetchHome();
            fetchLatest();
            fetchCatList();

            // push all notes
            Log.e("SERVICE", "...........pushing notes");
            // Pushing comes before pulling only in start order; both are asynchronous, so the
            // pull's answer may arrive before the pushed notes are accepted.
            pushNotes();

            // fetch from cloud
            Log.e("SERVICE", "...........fetching notes from cloud");
            pullNotes();


        }

    }

    /**
     * Downloads the signed-in user's notes and inserts each one whose noteid is not yet stored
     * locally, so repeated pulls add no duplicates. The email is appended to the URL as stored,
     * without encoding. With no saved email, the concatenation appends the text "null".
     */
    public void pullNotes(){
        // get the email from sharedPreferences
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        String userEmail = prefs.getString("userEmail",null);

        String fetch_notes_url = ApiUrls.NOTES_FETCH_URL+userEmail;


        Log.e("notesync>>", fetch_notes_url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(fetch_notes_url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);


                Log.e("notepull", result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String uniqueId = jsonObject.getString("noteid");
                        String notetitle = jsonObject.getString("notetitle");
                        String notebody = jsonObject.getString("notebody");
                        String notestatus = jsonObject.getString("notestatus");
                        String notestimme = jsonObject.getString("notestime");
                        String notegetype = jsonObject.getString("notetype");

                        // check if this particular note is already saved locally
                        Cursor existCheck = notesDb.get_bk_based_on_uniqid(uniqueId);
                        if(existCheck.moveToFirst()){
                            Log.e("datacheck", id+" exist");
                        }else{
                            Log.e("datacheck", id+" no exist, so insert");
                            // insert data into the sqlite
                            notesDb.insertnote(notetitle, uniqueId,notebody,notestatus,notegetype,notestimme,"");

                        }
                        existCheck.close();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });

    }
    /**
     * Sends every note row the cursor returns to the server, one GET request per note built from
     * the row's columns. Replies are parsed, but no local change follows, even for status "1".
     */
    public void pushNotes(){
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        final String userEmail = prefs.getString("userEmail",null);

        // local notes from sqlite
        Cursor cursor = notesDb.get_bk_based_on_id();
        if(cursor.moveToFirst()){
            for(; !cursor.isAfterLast(); cursor.moveToNext()){
                // getColumnIndex gives -1 for a missing column, so the query must return all six
                // columns or getString fails.
                String notetitle = cursor.getString(cursor.getColumnIndex("notetitle"));
                String notebody = cursor.getString(cursor.getColumnIndex("notebody"));
                String status = cursor.getString(cursor.getColumnIndex("notestatus"));
                String date = cursor.getString(cursor.getColumnIndex("notestime"));
                String type = cursor.getString(cursor.getColumnIndex("notetype"));
                String uniqueid = cursor.getString(cursor.getColumnIndex("uniqueid"));


                // Each value is encoded, and the client is told not to decode the address again.
                String push_notes_url = ApiUrls.NOTES_URL+Uri.encode(userEmail)+"&notetitle="+Uri.encode(notetitle)+"&device_date="+Uri.encode(date)+"&notebody="+Uri.encode(notebody)+"&notestatus="+Uri.encode(status)+"&notetype="+Uri.encode(type)+"&notestime="+Uri.encode(date)+"&uniqueId="+Uri.encode(uniqueid)+"&sync_status="+true;

                Log.e("notes", push_notes_url);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setURLEncodingEnabled(false);
                client.get(push_notes_url,null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        Log.e("notesresponse", new String(responseBody));
                        // parse json
                        String result = new String(responseBody);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray jsonArray = object.getJSONArray("result");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String msg = jsonObject.getString("msg");
                                String success = jsonObject.getString("status");

                                if (success.equals("1")){
                                    // success at updating

                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    }
                });

            }
        }
        // Closed after the loop, which also covers an empty result where moveToFirst is false.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("SERVICE", "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SERVICE", "Devotional Service started by user");

        // tomorrow's date
        Calendar tmr = Calendar.getInstance();
        tmr.add(Calendar.DAY_OF_YEAR, 1);
        Date date = tmr.getTime();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tomorrowDate = dateFormat.format(date);

        // database plugins
        devotionalDb = new DevotionalDatabase(this);
        jsonCacheDb = new HomeJsonStore(this);
        notesDb = new NotesDBHelper(this);

        new DatabaseHelper(this);
        new BookStore(this);

        Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        prefs.edit();



        // Dates already held by the devotional store, read on the main thread before deciding
        // whether to download.
        ArrayList<String> all = devotionalDb.getAllDates();
        Log.e("all", all.toString());

        ensureScheduled(tomorrowDate, all);


        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method does not read.
        return START_STICKY;

    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }





}
