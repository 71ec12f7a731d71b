/*
 * Runs the sign-in screen. It checks the entered email and password on the device, then posts them
 * to the server's auth endpoint with an async HTTP client. If the JSON reply has status "1", it
 * writes the user's id, name and email into the session preferences, stores the zone id and name,
 * and adds a local database row for the email if none exists. It then either goes back, when the
 * shared paused flag is set, or starts the main screen as a fresh task. A separate "mypref" file,
 * reached through static fields, holds the remember-me flag and the remembered email, which
 * onCreate reads back into the form.
 */
package com.calleto.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.AppUtils;
import com.calleto.Util.BookHelper;

import cz.msebera.android.httpclient.Header;

import app.core.db.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set to an empty string on each successful login, then stored both as the subscription status
     * and in any new local user row.
     */
    private String sessionKey;

    /**
     * Owns the session preference editor that a successful login writes to; this is a different
     * store from the static "mypref" handles below.
     */
    private BookHelper session;
    private ProgressDialog progressDialog;
    private EditText emailField, passwordField;
    /**
     * Copied from the two fields on each login tap, just before attemptLogin runs; attemptLogin
     * reads these fields, not the views.
     */
    private String email, password;
    String logTag = "..." + LoginActivity.class.getSimpleName();

    /**
     * Static, so every instance shares one handle; onCreate reassigns both fields each time the
     * screen is created, before any listener can use them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    DatabaseHelper dbHelper;

    TextView rememberTitle,accountTitle;

    /**
     * Whole-string match against Android's built-in email pattern, so text without an "@" fails.
     */
    private boolean isValidEmail(String target) {
        return (Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Inflates the custom layout with the content view as parent but not attached, so its layout
     * params resolve, and shows it in a dialog whose OK button closes it.
     */
    private void showResponseDialog(String responseMessage, String heading, final String result) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response_blue, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final TextView title = dialogView.findViewById(R.id.txt_response_title);
        final TextView content = dialogView.findViewById(R.id.txt_response_content);
        content.setText(responseMessage);
        title.setText(heading);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.equals("true");
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fullscreen and portrait are set after the layout is attached, and the right-to-left
        // adjustment is applied to the same window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), this);
        session = new BookHelper(this);

        dbHelper=new DatabaseHelper(this);

        // May show the system prompt; the answer arrives later in onRequestPermissionsResult under
        // request code 101.
        checkStoragePermissions();

        prefs=this.getSharedPreferences("mypref", MODE_PRIVATE);
        prefsEditor = prefs.edit();


        progressDialog = new ProgressDialog(this);
        emailField = findViewById(R.id.editText_email_login_activity);
        passwordField = findViewById(R.id.editText_password_login_activity);
         rememberTitle = findViewById(R.id.text_reme_title);
        accountTitle=findViewById(R.id.title_acc);

        Button loginBtn = findViewById(R.id.button_login_activity);
        TextView signup = findViewById(R.id.textView_signup_login);
        Button skipBtn = findViewById(R.id.button_skip_login_activity);
        TextView passTextView = findViewById(R.id.textView_forget_password_login);
        final SmoothCheckBox checkBox=findViewById(R.id.checkbox_login_activity);

        // Starts unticked; the branch below then sets the state that was saved.
        checkBox.setChecked(false);

        //setting typeface
        rememberTitle.setTypeface(BookHelper.appTypeface);
        skipBtn.setTypeface(BookHelper.appTypeface);
        loginBtn.setTypeface(BookHelper.appTypeface);
        signup.setTypeface(BookHelper.appTypeface);
        passTextView.setTypeface(BookHelper.appTypeface);
        accountTitle.setTypeface(BookHelper.appTypeface);

        // Only the email is restored when remember-me was saved, so the password must always be
        // typed again.
        if(prefs.getBoolean("pref_check",false)){

            emailField.setText(prefs.getString("pref_email",null));
            checkBox.setChecked(true);
        }else{

            emailField.setText("");
            passwordField.setText("");
            checkBox.setChecked(false);
        }

        // Registered only after the saved state is restored, so the setChecked calls above do not
        // write the preferences back.
        checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked) {
                Log.d("SmoothCheckBox", String.valueOf(isChecked));
                // Ticking stores whatever the email field holds at that moment, even empty text;
                // unticking only clears the flag, leaving the old email unused by onCreate.
                if (isChecked) {
                    Log.e("login status-->", "login using shared prefs");
                    // The email is remembered; a password is never kept on the device.
                    prefsEditor.putString("pref_email",emailField.getText().toString());
                    prefsEditor.remove("pref_password");
                    prefsEditor.putBoolean("pref_check",true);
                    prefsEditor.commit();
                }else{
                    prefsEditor.putBoolean("pref_check",false);
                    prefsEditor.commit();

                }
            }
        });


        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailField.getText().toString();
                password = passwordField.getText().toString();

                // The box itself is passed so the success handler can read whether it is ticked
                // when the reply arrives.
                attemptLogin(checkBox);

            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        //================================Skip=======================================
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the paused flag is set, skipping clears it and returns to the previous
                // screen; otherwise it opens registration and finishes this screen, so pressing
                // back from there does not land here.
                if (BookHelper.isPaused) {
                    BookHelper.isPaused = false;
                    onBackPressed();
                } else {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // ---------[ FORGET Password ]---------------------
        passTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassWordActivity.class);
                startActivity(intent);
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the code used in checkStoragePermissions; only the first result, write access to
        // external storage, decides the reading flag, and the other three are ignored.
        if (requestCode == 101) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                BookHelper.isReading = true;
            } else {
                // Permission Denied
                Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT)
                        .show();
                BookHelper.isReading = false;

            }
        }
    }

    public void checkStoragePermissions() {
        // Storage access stands for the group: once it is granted, nothing is asked again
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Before API 23 permissions are granted at install time, so the flag is set directly;
            // if access is already granted, the flag is left as it is.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_INTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 101);
            } else {
                BookHelper.isReading = true;
            }
        }

    }

    //-----check for errors
    public int validatePassword(String s) {
        // Returns 1 only for non-blank text made entirely of ASCII letters and digits: "abc123"
        // gives 1, "abc 123" gives 0 because the space matches the class below, and "   " gives 0
        // through the trim check.
        if (s == null || s.trim().isEmpty()) {
            System.out.println("Incorrect format of string");
            return 0;
        } else {
            // find() stops at the first character outside the class, so one such character is
            // enough to reject.
            Pattern p = Pattern.compile("[^A-Za-z0-9]");
            Matcher m = p.matcher(s);
            boolean b = m.find();
            if (b == true) {
                System.out.println("There is a special character in my string ");
                return 0;
            } else {
                System.out.println("There is no special char.");
                return 1;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which focuses that field and sets its
     * error; the server is called only when every check passes and a network is available.
     */
    public void attemptLogin(SmoothCheckBox checkBox) {
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);
        if (!isValidEmail(this.email) || this.email.isEmpty()) {
            emailField.requestFocus();
            emailField.setError(getResources().getString(R.string.please_enter_email));
        } else if (this.password.isEmpty()) {
            passwordField.requestFocus();
            passwordField.setError(getResources().getString(R.string.please_enter_password));
        } else if (validatePassword(this.password) == 0) {
            passwordField.requestFocus();
            passwordField.setError("Only Numbers and Letters allowed");
        } else if (BookHelper.isNetworkAvailable(this)) {
            loginWithServer(this.email, this.password, checkBox); // Checking with Server
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * The dialog cannot be cancelled while the request is in flight; the success, rejected,
     * JSON-error and HTTP-failure paths each dismiss it.
     */
    public void loginWithServer(final String email, final String password, final SmoothCheckBox checkBox) {
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        Log.e("login status-->", "checking server for credentials");
        String loginUrl;
        loginUrl = ApiUrls.BASE_URL + "auth.php?login";
        // The password is left out of the logged link
        Log.e("login login link-->", ApiUrls.BASE_URL + "auth.php?login&email=" + Uri.encode(email));
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 20000 ms, that is, 20 seconds.
        client.setTimeout(20000);
        // The email and password go in the body of a POST, never in the address
        client.post(loginUrl, new RequestParams("email", email, "password", password), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(logTag, "Response: " + new String(responseBody));
                String response = new String(responseBody);
                try {
                    JSONObject jsonMainNode = new JSONObject(response);
                    String userName, userId, zoneId, zoneName;
                    // getString turns a number into its text, so a status of 1 or "1" both count
                    // as success.
                    if (jsonMainNode.getString("status").equals("1")) {
                        // All four values are read before anything is stored, so a missing key
                        // throws here and leaves the session unchanged.
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject("data");
                        userId = jsonChildNode.getString("id");
                        userName = jsonChildNode.getString("fullname");
                        zoneId = jsonChildNode.getString("zone_id");
                        zoneName = jsonChildNode.getString("zone_name");

                        sessionKey = "";
                        // These puts are only staged and are committed together below; the zone
                        // values go through a separate store.
                        session.prefsEditor.putBoolean(session.prefLoginKey, true);
                        session.prefsEditor.putString(session.profileIdKey, userId);
                        session.prefsEditor.putString(session.userNameKey, userName);
                        session.prefsEditor.putString(session.userEmailKey, email);
                        // No password is kept on the device; one an older version stored goes.
                        session.prefsEditor.remove(session.userPasswordKey);
                        session.prefsEditor.putString(session.subscriptionStatusKey, sessionKey);
                        AppUtils.storeValue(getBaseContext(),"KEY_ZONE_ID",zoneId);
                        AppUtils.storeValue(getBaseContext(),"KEY_ZONE_NAME",zoneName);
                        session.prefsEditor.commit();
                        // An existing row for the email is left alone; otherwise one is added with
                        // today's date and blanks for the other fields, and the cursor is closed
                        // in both cases.
                        Cursor cursor = dbHelper.getUserByEmail(email);
                        if (cursor.moveToFirst() && cursor.getCount() != 0) {
                            Log.e("sqlite check","do nothing");
                        }else {
                            String currentTime = BookHelper.getTodayDate();
                            if(dbHelper.insertUser(userName,email,"","",sessionKey,"","","","",currentTime)){
                                Log.e("sqlite check","insert ok");
                            }else{

                                Log.e("sqlite check","somethign wrong");
                            }
                        }
                        cursor.close();

                        // The email is remembered for the next sign-in only when the box is ticked.
                        prefsEditor.putString("pref_email",emailField.getText().toString());
                        prefsEditor.remove("pref_password");
                        prefsEditor.putBoolean("pref_check",checkBox.isChecked());
                        prefsEditor.commit();

                        //after success do null last text field event

                        emailField.setText("");
                        passwordField.setText("");

                        // Asks the main screen's static menu adapter, if it exists, to redraw,
                        // then returns to the previous screen.
                        if (BookHelper.isPaused) {
                            BookHelper.isPaused = false;
                            RecyclerView.Adapter<?> menuAdapter = MainActivity.menuAdapter;
                            if (menuAdapter != null) {
                                menuAdapter.notifyDataSetChanged();
                            }
                            onBackPressed();
                        } else {
                            // Starting a new, cleared task removes this screen and every earlier
                            // one from the back stack.
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    } else {
                        // A rejected login changes no preferences; it only shows the failure
                        // dialog.
                        showResponseDialog("Su correo electrónico o la contraseña es incorrecta. Inténtalo de nuevo", "Login Failed", "false");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(logTag, "json error: " + e.toString());
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {

                Log.e(logTag, "onfailure: " +error.toString());
                progressDialog.dismiss();
            }

        });

    }

}
