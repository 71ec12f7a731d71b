/*
 * Hosts the main screen: a side drawer listing 18 entries, a bottom navigation bar and one content
 * frame (framlayout_main) whose fragment both of them swap. On creation it reads the "login"
 * shared preferences to label the user as basic or premium, loads a profile picture from the local
 * user database, builds the drawer list and, on a fresh start, shows HomeFragment. Drawer taps
 * reach selectMenuItem through a touch listener; it replaces the fragment, starts another
 * activity, or ends the task for the scanner and logout entries. Storage-gated entries depend on
 * the static BookHelper.isReading flag, which requestStoragePermission and
 * onRequestPermissionsResult set, while pendingStorageNav carries a deferred library navigation
 * across the permission dialog.
 */
package com.calleto.Activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calleto.R;
import com.calleto.Util.BookHelper;
import com.calleto.Util.RecyclerTouchListener;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.MenuAdapter;
import app.core.db.DatabaseHelper;
import app.ebook.database.BookStore;
import app.home.SettingsFragment;
import app.home.HomeFragment;
import app.home.VideosFragment;
import app.home.LocalBookFragment;
import app.home.FavoriteFragment;
import app.home.HomeFragment2;
import app.home.LatestBooksFragment;
import app.home.NotesFragment;
import app.home.PurchasesFragment;

public class MainActivity extends AppCompatActivity implements VideosFragment.OnVideosFragmentInteractionListener {
    /**
     * Static, so it holds the toolbar of whichever MainActivity ran onCreate most recently.
     */
    public static Toolbar mainToolbar;
    /**
     * Static and reassigned in each onCreate with a new adapter over menuTitles and menuIcons.
     */
    public static MenuAdapter menuAdapter;
    /**
     * Set by drawer entries 5 and 6 just before the permission request. onRequestPermissionsResult
     * clears it after a grant and opens LocalBookFragment, whichever of the two entries set it.
     */
    public boolean pendingStorageNav = false;
    DatabaseHelper databaseHelper;
    CircleImageView appLogoView;
    TextView navNameView;
    /**
     * Read once in onCreate. Null or "inactive" blocks drawer entries 7 (Notes), 11 (Favorite) and
     * 13 (Study Tracker); any other value lets them through.
     */
    String subscriptionStatus;
    TextView navSubNameView;
    TextView greetNameView;
    TextView greetTitleView;
    private DrawerLayout drawerLayout;
    private RecyclerView mainRecyclerView;
    private BottomNavigationView bottomNavView;
    private BookHelper sessionManager;
    /**
     * Static and assigned in onCreate to the private "login" preferences file.
     */
    private static SharedPreferences loginPrefs;

    /**
     * A title's index is the position handed to selectMenuItem, so this order must match the
     * switch cases and menuIcons. For example, index 17 is "Logout" and reaches case 17.
     */
    private String[] menuTitles = {"Home", "Profile", "Rhapsody Audio", "Rhapsody TV", "Store", "Library", "Purchases", "Notes",
            "QRCode Scanner (NEW!)", "Testimony", "Prayer Request", "Favorite", "Latest Books", "Study Tracker",
            "Share App", "Support", "Settings", "Logout"};

    /**
     * Parallel to menuTitles, with the same 18 entries in the same order. MenuAdapter pairs a
     * title and an icon by index.
     */
    private Integer[] menuIcons = {R.drawable.blue_home, R.drawable.blue_person, R.drawable.blue_music, R.drawable.blue_tv,
            R.drawable.blue_cart, R.drawable.blue_library, R.drawable.blue_icons_usd, R.drawable.blue_pencil,
            R.drawable.red_qrcode, R.drawable.blue_mic,
                R.drawable.blue_prayer, R.drawable.blue_fav,
    R.drawable.blue_latest, R.drawable.blue_track, R.drawable.blue_share,
            R.drawable.blue_support, R.drawable.blue_settings, R.drawable.blue_logout};
    private static final String TAG = "..." + MainActivity.class.getSimpleName();

    /**
     * Dispatches a drawer position to its action. Every case closes the drawer, and a position
     * outside 0–17 matches no case and does nothing. Most cases also write the static
     * BookHelper.isDownloading flag: true for most entries, false for Notes, Study Tracker,
     * Testimony, Prayer Request, Support and Settings. Cases 8 and 17 leave it untouched.
     */
    private void selectMenuItem(int position) {
        switch (position) {
            case 0:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framlayout_main, new HomeFragment2(), "home")
                        .commit();

                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 1:
                // Profile needs both a connection and the stored login flag. Each missing
                // condition has its own toast, and no screen opens.
                if (BookHelper.isNetworkAvailable(MainActivity.this)) {
                    // Reads the login flag through BookHelper's preferences and key, treating a
                    // missing value as logged out.
                    if (sessionManager.loginPrefs.getBoolean(sessionManager.prefLoginKey, false)) {
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            // Position 2 opens no screen here; it only sets the flag and closes the drawer.
            case 2:
                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 3:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framlayout_main, new VideosFragment(), "video")
                        .commit();

                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 4:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framlayout_main, new HomeFragment(), "category")
                        .commit();

                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 5:

                // isReading is true once storage permission is known to be granted. Otherwise the
                // navigation is remembered and permission is requested, and the library opens
                // later from onRequestPermissionsResult.
                if (BookHelper.isReading) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framlayout_main, new LocalBookFragment(), "library")
                            .commit();
                    BookHelper.isDownloading = true;
                } else {
                    pendingStorageNav = true;
                    requestStoragePermission();
                }
                drawerLayout.closeDrawers();
                break;
            case 6:
                // Uses the same storage gate as Library. If the grant arrives later, the deferred
                // navigation opens LocalBookFragment.
                if (BookHelper.isReading) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framlayout_main, new PurchasesFragment(), "library")
                            .commit();
                    BookHelper.isDownloading = true;
                } else {
                    pendingStorageNav = true;
                    requestStoragePermission();
                }
                drawerLayout.closeDrawers();
                break;
            case 7:

                // Premium gate: null or "inactive" only closes the drawer, with no message. An
                // empty string passes here even though onCreate labels it "Basic User".
                if (subscriptionStatus != null && !subscriptionStatus.equals("inactive")){
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framlayout_main, new NotesFragment(), "favourite")
                            .commit();
                    BookHelper.isDownloading = false;
                }
                drawerLayout.closeDrawers();
                break;

            case 8:
                startActivity(new Intent(MainActivity.this, ScannerActivity.class));
                // finishAffinity finishes this activity and those below it in the task, so back
                // from the scanner does not return here.
                finishAffinity();
                drawerLayout.closeDrawers();
                break;
            case 9:
                startActivity(new Intent(MainActivity.this, NewTestimonyActivity.class));
                BookHelper.isDownloading = false;
                drawerLayout.closeDrawers();
                break;
            case 10:
                startActivity(new Intent(MainActivity.this, PrayerRequestActivity.class));
                BookHelper.isDownloading = false;
                drawerLayout.closeDrawers();
                break;
            case 11:

                if (subscriptionStatus != null && !subscriptionStatus.equals("inactive")){
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framlayout_main, new FavoriteFragment(), "favourite")
                            .commit();
                    BookHelper.isDownloading = true;
                }
                drawerLayout.closeDrawers();
                break;
            case 12:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framlayout_main, new LatestBooksFragment(), "latest")
                        .commit();

                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 13:
                if (subscriptionStatus != null && !subscriptionStatus.equals("inactive")) {
                    startActivity(new Intent(MainActivity.this, CarlendarActivity.class));
                    BookHelper.isDownloading = false;
                }
                drawerLayout.closeDrawers();
                break;
            case 14:

                // Share app
                Intent share = new Intent(Intent.ACTION_SEND);
                // Builds a plain-text share with a fixed subject, a message taken from a string
                // resource and a store listing address for a fixed package id. It goes through the
                // system chooser.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Rhapsody of Realities");
                String shareMessage= "\n"+MainActivity.this.getResources().getString(R.string.Let_me_recommend_you_this_application)+"\n\n";
                shareMessage += "https://play.google.com/store/apps/details?id="+ "com.example.devotional";
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(share , "Share Rhapsody App"));
                BookHelper.isDownloading = true;
                drawerLayout.closeDrawers();
                break;
            case 15:
                startActivity(new Intent(MainActivity.this, SupportActivity.class));
                BookHelper.isDownloading = false;
                drawerLayout.closeDrawers();
                break;
            case 16:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framlayout_main, new SettingsFragment(), "settings")
                        .commit();

                BookHelper.isDownloading = false;
                drawerLayout.closeDrawers();
                break;
            case 17:
                // When logged in, local database data is cleared and the login flag is set to
                // false before LoginActivity starts. Otherwise LoginActivity starts directly. Both
                // paths finish the whole task.
                if (sessionManager.loginPrefs.getBoolean(sessionManager.prefLoginKey, false)) {
                    databaseHelper.clearLocalData();
                    // commit() writes synchronously, so the flag is already false on disk when
                    // LoginActivity starts.
                    sessionManager.prefsEditor.putBoolean(sessionManager.prefLoginKey, false).commit();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finishAffinity();
                    drawerLayout.closeDrawers();
                }else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    drawerLayout.closeDrawers();
                    finishAffinity();
                }
                break;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is already granted, this does nothing and
     * leaves isReading as it was.
     */
    public void requestStoragePermission() {

        // Storage access stands for the group: once it is granted, nothing is asked again.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Runtime permissions exist from API 23. Below that they are granted at install time,
            // so isReading is set directly.
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 101 must match the check in onRequestPermissionsResult. The first
                // entry of this array is the one that result checks.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , "android.permission.WRITE_INTERNAL_STORAGE"
                        , Manifest.permission.READ_EXTERNAL_STORAGE}
                        , 101);
            } else {
                BookHelper.isReading = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BookHelper.applyRtlLayout(getWindow(), MainActivity.this);

        // BookHelper gives access to the login preferences and their editor, which selectMenuItem
        // uses. DatabaseHelper supplies the user lookup below and clearLocalData at logout.
        sessionManager = new BookHelper(MainActivity.this);
        databaseHelper = new DatabaseHelper(this);
        new BookStore(this);

        mainToolbar = findViewById(R.id.toolbar_main);
        greetNameView=findViewById(R.id.greet_name);
        greetNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        greetTitleView=findViewById(R.id.greet_title);
        greetTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_main);
        appLogoView = findViewById(R.id.imageView_appLogo);
        setSupportActionBar(mainToolbar);
        // Hides the toolbar title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);



        this.mainRecyclerView = findViewById(R.id.recyclerView_main);


        navNameView = findViewById(R.id.textView_name_nav);

        if (getIntent().getStringExtra("action") != null && !getIntent().getStringExtra("action").isEmpty()) {
            Log.e("intent->", getIntent().getStringExtra("action"));
            getIntent().getStringExtra("action").equals("video");
        }


        // Both values are null when they have never been stored, for example before the first
        // login.
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        loginPrefs.edit();
         subscriptionStatus = loginPrefs.getString("subscription_status", null);
        String userName = loginPrefs.getString("userName", null);

        // Labels the drawer header: missing, empty or "inactive" gives "Basic User", and "active"
        // gives "Premium User". Any other non-empty value leaves the layout's text unchanged.
        if (subscriptionStatus != null && !subscriptionStatus.isEmpty()) {

            if (subscriptionStatus.equals("inactive")) {
                navNameView.setText("Basic User");
            } else if (subscriptionStatus.equals("active")) {
                navNameView.setText("Premium User");
            }

        } else {
            navNameView.setText("Basic User");
        }

        // Looks up the user row by the stored email. If a row exists, its local_img_url path is
        // decoded into the header image; an empty or null path shows the placeholder instead.
        // decodeFile returns null for an unreadable file, which leaves the view without an image.
        Cursor cursor = databaseHelper.getUserByEmail(loginPrefs.getString("userEmail", null));
        if (cursor != null && cursor.moveToFirst())
        {
            String localImagePath = cursor.getString(cursor.getColumnIndex("local_img_url"));

            if (!TextUtils.isEmpty(localImagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(localImagePath);
                appLogoView.setImageBitmap(bitmap);
            } else {
                appLogoView.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }


            Log.e("check profile found-->", String.valueOf(localImagePath));
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }


        mainRecyclerView.setHasFixedSize(true);
        // A one-column grid, so the menu lays out as a vertical list.
        GridLayoutManager lLayout = new GridLayoutManager(MainActivity.this, 1);

        mainRecyclerView.setLayoutManager(lLayout);

        mainRecyclerView.setFocusable(false);

        menuAdapter = new MenuAdapter(this, menuTitles, menuIcons);
        mainRecyclerView.setAdapter(menuAdapter);
        // Routes a tap at an adapter position to selectMenuItem; long presses are ignored.
        mainRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                mainRecyclerView, new MenuAdapter.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                selectMenuItem(position);
            }

            @Override
            public void onLongClick(View v, int position) {
            }
        }));
        // selectMenuItem relies on this field. Taps can only arrive after onCreate returns, so it
        // is set by then.
        drawerLayout = findViewById(R.id.drawer_layout);

        mainToolbar.setNavigationIcon(R.drawable.icons_sidenav);

        navSubNameView = findViewById(R.id.textView_subName_nav);
        // A null userName leaves the subtitle empty.
        navSubNameView.setText(userName);

        NavigationView navigationView = findViewById(R.id.nav_view);


        // After recreation the fragment manager restores the previous fragment, so only a fresh
        // start adds HomeFragment under the tag "home".
        if (savedInstanceState != null) {
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");

        } else {
            HomeFragment fragment = new HomeFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.framlayout_main, fragment, "home")
                    .commit();

            BookHelper.isDownloading = true;

        }

        // Asks at startup so isReading is settled before library entries are tapped.
        // pendingStorageNav is still false, so a grant here does not navigate.
        requestStoragePermission();


        // Offline only triggers a toast; setup continues.
        if (!BookHelper.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this,  getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }


       // Requests the messaging instance token asynchronously. A failure is logged and startup is
       // not affected.
       FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("FCM", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        String msg = getString(R.string.msg_token_fmt, token);

                    }
                });


        // Subscribes this install to the "ror" messaging topic on every launch.
        FirebaseMessaging.getInstance().subscribeToTopic("ror");

        // Notification channels are required from Android O. This one is created with low
        // importance, using the id and name from string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Logs every extra of the launching intent, for example a data payload delivered with a
        // notification tap.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.e("FCMEK", "Key: " + key + " Value: " + value);
            }
        }

        bottomNavView = findViewById(R.id.bt_nav_menu);

        // Bottom-bar items replace the same frame as the drawer: downloads shows LocalBookFragment
        // ("library"), home shows HomeFragment ("home") and purchases shows PurchasesFragment
        // ("download"). Unlike the drawer, these do no storage check and leave isDownloading
        // unchanged.
        bottomNavView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.bt_nav_downloads:

                                    LocalBookFragment libraryFragment = new LocalBookFragment();
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.framlayout_main, new LocalBookFragment(), "library")
                                            .commit();


                                break;
                            case R.id.bt_nav_home:
                                new HomeFragment2();
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.framlayout_main, new HomeFragment(), "home")
                                        .commit();

                                break;
                            case R.id.bt_nav_purchases:
                                PurchasesFragment purchasesFragment = new PurchasesFragment();
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.framlayout_main, new PurchasesFragment(), "download")
                                        .commit();
                                break;
                        }
                        // Returning true marks the tapped item as selected, including ids the
                        // switch does not handle.
                        return true;
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        // Only request 101 is handled. The grant is judged by the first result alone, and an empty
        // result array, as from a cancelled dialog, counts as a denial.
        if (requestCode == 101) {
            boolean permission = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permission) {
                BookHelper.isReading = true;
                // Only a request started from the drawer navigates after a grant; the startup
                // request leaves the current screen in place.
                if (pendingStorageNav) {
                    pendingStorageNav = false;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framlayout_main, new LocalBookFragment(), "download")
                            .commit();

                    BookHelper.isDownloading = true;
                }

            }
            // On denial pendingStorageNav is not cleared, so a later grant still opens the
            // library.
            if (!permission) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                BookHelper.isReading = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    }
