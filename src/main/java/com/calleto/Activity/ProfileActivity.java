/*
 * Shows the signed-in user's profile and lets them choose a zone. onCreate first builds the zone
 * spinner from the zones.json asset, then loadProfile fetches the profile by the stored email and
 * fills the name, email and zone, revealing the cards that setup hid. The picture comes from the
 * local database and is reloaded in onResume. Picking any spinner entry except the prompt sends
 * the zone to the server through Volley; on status 1 the zone is shown and stored through
 * AppUtils. The edit menu item opens EditProfileActivity with the loaded values.
 */
package com.calleto.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.AppUtils;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.db.DatabaseHelper;
import core.data.api.ArticleRequest;
import core.data.api.ZoneItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private BookHelper session;
    private ProgressDialog progressDialog;
    public Toolbar toolbar;
    private String fullName, email, phone, profileId;
    private TextView nameText, emailText, phoneText ;
    String logTag = "..." + ProfileActivity.class.getSimpleName();
    TextView zoneText;
    CircleImageView profileImage;


    // zonal implementation
    Spinner zoneSpinner;
    Button buyForAnotherButton;
    private ProgressBar progressBar;
    /**
     * oneCard and zoneCard start hidden in setupZoneSpinner and become visible only after a
     * profile reply parses.
     */
    CardView oneCard;
    CardView zoneCard;

    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        BookHelper.applyRtlLayout(getWindow(), this);
        session = new BookHelper(this);
        dbHelper = new DatabaseHelper(ProfileActivity.this);

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        List<ZoneItem> zoneList = new ArrayList<>();
        // Must run before loadProfile, because it binds zoneText, oneCard and zoneCard, which the
        // profile callbacks write to.
        setupZoneSpinner();

        // Not cancelable, so it stays up during a zone update until onZoneUpdateResponse or
        // onZoneUpdateError hides it.
        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        progressBar = findViewById(R.id.progressbar_profile);
        nameText = findViewById(R.id.textView_name_profile);
        emailText = findViewById(R.id.textView_email_profile);
        phoneText = findViewById(R.id.textView_phone_profile);

        buyForAnotherButton = findViewById(R.id.btn_buyfor_another);
        buyForAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        profileImage = findViewById(R.id.imageView_profile);

        progressBar.setVisibility(View.GONE);

        //Loading profile information
        loadProfile(session.loginPrefs.getString(session.profileIdKey, null));
        // The same local_img_url lookup also runs in refreshProfileImage, which onResume calls
        // right after onCreate.
        Cursor res = dbHelper.getUserByEmail(session.loginPrefs.getString("userEmail", null));

        if (res != null) {
            if (res.moveToFirst()) {
                String profileURL = res.getString(res.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(profileURL)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(profileURL);
                    profileImage.setImageBitmap(bitmap);
                }else{
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
                }
            }
            res.close();
        }

    }

    /**
     * Fetches the signed-in user's profile and fills in the views.
     * @param profileId not used; the request is built from the stored user email
     */
    public void loadProfile(String profileId) {
        progressBar.setVisibility(View.VISIBLE);

        //Building request url
        String profileUrl = ApiUrls.BASE_URL + "auth.php?profile&email="+session.loginPrefs.getString(session.userEmailKey, null);
        Log.d(logTag, "profile url: " + profileUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        // A 20-second limit; a slower reply ends in onFailure.
        client.setTimeout(20000);
        client.get(profileUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.e(logTag, "profileurl>>: " + new String(responseBody));


                String response = new String(responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject profileArray = null;
                    // getJSONObject throws if "data" is missing, and getString throws if id,
                    // fullname, email or zone_name is absent. Either way the catch hides oneCard.
                    profileArray = jsonObject.getJSONObject("data");
                        ProfileActivity.this.profileId = profileArray.getString("id");
                        fullName = profileArray.getString("fullname");
                        email = profileArray.getString("email");
                    // A JSON null comes back from Android's getString as the string "null", which
                    // this check shows as no_zone_selected.
                    if(profileArray.getString("zone_name")==null || profileArray.getString("zone_name").equals("null")){
                        zoneText.setText(getString(R.string.no_zone_selected));
                    }else {
                        zoneText.setText(profileArray.getString("zone_name"));
                    }

                    progressBar.setVisibility(View.GONE);

                    nameText.setText(fullName);
                    emailText.setText(email);
                    phoneText.setText(phone);


                    Log.d(logTag, "showing zone card");
                    // Reached only after every field above parsed, so the cards never appear for a
                    // partial reply.
                    zoneCard.setVisibility(View.VISIBLE);
                    oneCard.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.e(logTag, "JSON error: " + e.toString());
                    e.printStackTrace();
                    oneCard.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called for network errors and non-2xx replies; both cards stay hidden, the
                // progress bar goes away and the text views keep their layout text.
                Log.e(logTag, "onFailure: " + error.toString());
                oneCard.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every resume, so a change to the stored image path appears when the activity returns
     * to the foreground. With no matching row, the current image stays.
     */
    private void refreshProfileImage() {
        Cursor res = dbHelper.getUserByEmail(session.loginPrefs.getString("userEmail", null));
                 if (res != null) {
                 if (res.moveToFirst()) {
                String profileURL = res.getString(res.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(profileURL)) {
                Bitmap bitmap = BitmapFactory.decodeFile(profileURL);
                profileImage.setImageBitmap(bitmap);
                 }else{
                 profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
                 }
            }
            res.close();
         }
    }

    /**
     * An implementation of zoning
     */
    void setupZoneSpinner() {

        // some init
        oneCard = findViewById(R.id.card_one);
        oneCard.setVisibility(View.GONE);
        zoneText = findViewById(R.id.txt_zone);
        zoneSpinner = findViewById(R.id.textFieldZone);
        zoneCard = findViewById(R.id.card_zone);
        zoneCard.setVisibility(View.GONE);

        // add labels
        String zones = AppUtils.readAssetFile(getBaseContext(), "zones.json");
        Log.d(logTag, "zones from assets: " + zones);
        List<ZoneItem> zoneItems = new ArrayList<>();
        try {
            JSONArray zonesJson = new JSONArray(zones);
            // The prompt with id "-1" goes first, so it is the spinner's initial selection and the
            // listener ignores it.
            zoneItems.add(new ZoneItem("-1", getString(R.string.zone_prompt)));
            for (int i = 0; i < zonesJson.length(); i++) {
                zoneItems.add(
                        new ZoneItem(
                                zonesJson.getJSONObject(i).getString("zone_id"),
                                zonesJson.getJSONObject(i).getString("zonal_name")
                        )
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(logTag, "failed to read zone JSON data");
        }
        Log.d(logTag, "count list: " + zoneItems.size());


        // The adapter displays each ZoneItem through its toString.
        ArrayAdapter<ZoneItem> aa = new ArrayAdapter<ZoneItem>(this,
                android.R.layout.simple_spinner_dropdown_item, zoneItems);
        zoneSpinner.setAdapter(aa);

        // Spinner fires onItemSelected for its initial position once laid out, which is why
        // position 0 has to be the prompt that sends nothing.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ZoneItem selectedZone = (ZoneItem) parent.getItemAtPosition(position);

                // Any real zone triggers a server update immediately, with no confirmation step.
                if(selectedZone.getZoneId().equals("-1")) {
                    Log.d(logTag, "no selected zone ");
                } else {
                    Log.d(logTag, "new zone selected: " + selectedZone.getZoneName());
                    updateZoneOnServer(selectedZone);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(logTag,"onNothingSelected()");
            }
        });
    }

    private void updateZoneOnServer(ZoneItem zone) {

        // showing progress before connecting to server
        progressDialog.show();

        // The zone name, user email, default locale and zone id are appended as query parameters
        // in that order.
        String url = ApiUrls.backend("https://api.service.example/auth.php?zonal") +
                "&zone_name=" + zone.getZoneName() +
                "&email=" + AppUtils.getUserEmail(getBaseContext()) +
                "&lang=" + AppUtils.getDefaultLocale() +
                "&zone_id=" + zone.getZoneId();

        Log.d(logTag, "Url for update zone: " + url);




        // The response lambda captures zone so the success handler can show and store the chosen
        // values; errors go to onZoneUpdateError.
        ArticleRequest request = new ArticleRequest(0, url,
                response -> onZoneUpdateResponse(zone, response),
                error -> onZoneUpdateError(error)
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };

        // A new request queue is created for every update.
        Volley.newRequestQueue(getBaseContext()).add(request);
    }

    private void onZoneUpdateResponse(ZoneItem zone, String response) {
        Log.d(logTag, "updateZoneOnServer response: " + response);
        progressDialog.hide();

        try {
            JSONObject jsonResponse = new JSONObject(response);
            // Only status 1 updates zoneText and stores the zone under KEY_ZONE_ID and
            // KEY_ZONE_NAME. Any other status just closes the dialog, and a reply that is not JSON
            // or has no status ends in the catch.
            if(jsonResponse.getInt("status") == 1) {
                Toast.makeText(getBaseContext(), getString(R.string.zone_updated_successfully), Toast.LENGTH_LONG).show();
                zoneText.setText(zone.getZoneName());
                AppUtils.storeValue(getBaseContext(), "KEY_ZONE_ID", zone.getZoneId());
                AppUtils.storeValue(getBaseContext(), "KEY_ZONE_NAME", zone.getZoneName());
            }
        } catch (JSONException e) {
            i.a.a.d.b(getBaseContext(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The dialog is hidden before the context check, so it does not stay up after a network error.
     */
    private void onZoneUpdateError(VolleyError error) {
        progressDialog.hide();
        Context context = getBaseContext();
        if(context != null) {
            i.a.a.d.b(context, getString(R.string.unexpected_network_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_edit:
                // fullName and email stay null until loadProfile's reply has parsed, so an early
                // tap passes null extras. The profile id is read fresh from the preferences.
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class)
                                .putExtra("name", fullName)
                                .putExtra("email", email)
                                .putExtra("phone", phone)
                                .putExtra("profileId", session.loginPrefs.getString(session.profileIdKey, null))
                );
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 100, a denied first permission shows a toast; other codes get only the
        // superclass handling.
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Until you grant the permission, we cannot display your contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfileImage();
    }
}
