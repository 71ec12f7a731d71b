/*
 * Drives MainActivity under Robolectric with Backend running and checks the navigation header, the
 * drawer's eighteen entries, the bottom navigation, the storage prompt, logout and push setup.
 * Each test first seeds state, either user rows through DatabaseHelper or keys in the "login"
 * preferences, and only then builds the activity with start(), because the activity reads that
 * state while it is created. Drawer entries are reached through tap(), which opens the drawer,
 * sends a down and up touch to the row, and then draws frames through settle() until the drawer
 * has closed. Results are read back through shown() for the fragment in the main frame and through
 * the shadow's queue of started intents.
 */
package com.calleto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;
import com.calleto.Util.BookHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.core.db.DatabaseHelper;
import app.home.FavoriteFragment;
import app.home.HomeFragment;
import app.home.HomeFragment2;
import app.home.LatestBooksFragment;
import app.home.LocalBookFragment;
import app.home.NotesFragment;
import app.home.PurchasesFragment;
import app.home.SettingsFragment;
import app.home.VideosFragment;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context Robolectric provides; preferences, files and the database used by
     * the tests all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The "login" preferences the activity reads for the signed-in flag, the user's name and email
     * and the subscription status. Tests write them with commit() so the values are stored before
     * start() builds the activity.
     */
    private SharedPreferences login;

    @Before
    public void setUp() throws Exception {
        // Started again before each test; later checks read what it recorded, as with
        // Backend.purchase below.
        Backend.start();
        login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // isReading is a static field and would otherwise carry its value from one test into the
        // next; each test starts with it false.
        BookHelper.isReading = false;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted during startup, so the first assertions see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first so a pending fragment replace has been committed, then returns whatever fragment
     * sits in the main frame, or null when there is none.
     */
    private Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
    }

    /** Taps drawer row position as a finger would, with the drawer open. */
    private void tap(MainActivity activity, int position) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer fully open at once, so its list is laid out
        // and can take touches.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView menu = activity.findViewById(R.id.recyclerView_main);
        // Scrolling and then idling makes sure a view holder exists for rows below the visible
        // part of the list, such as entry 17; without it findViewHolderForAdapterPosition returns
        // null.
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands on the row's centre in the list's own coordinates, because getX and getY
        // are relative to the parent list.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap and go through the list's
        // touch handling, not through performClick.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The drawer only reports closed once its slide has finished, so settle() has to run
        // before the check below.
        settle(activity);
        assertFalse("the drawer closes after a tap", drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Lets the drawer's closing slide run to its end: it moves a step each drawn frame. */
    private void settle(MainActivity activity) {
        // Drawing the decor view into an offscreen bitmap of the window's size is what advances
        // the drawer's slide.
        View window = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames of 50 ms each give the slide one second of clock time to end.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            window.draw(canvas);
        }
    }

    /**
     * Takes the next started intent from the queue and reduces it to a comparable name: the class
     * name for an explicit intent, the action for an implicit one, or null when nothing was
     * started.
     */
    private String next(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void opensWithHeaderAndStoreHome() throws Exception {
        // A real 4x4 PNG, so the image view in the header ends up holding a decoded
        // BitmapDrawable.
        File avatar = new File(context.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar's path is the ninth argument of the user row.
        new DatabaseHelper(context).insertUser("Ada", "ada@example.org", "", "pw", "active", "", "", "", avatar.getPath(), "2026-01-01");
        // An "active" status, with name and email, makes the header show the premium label above
        // the user's name.
        login.edit().putString("userName", "Ada").putString("userEmail", "ada@example.org").putString("subscription_status", "active").commit();

        MainActivity activity = start();
        assertEquals("Premium User", ((TextView) activity.findViewById(R.id.textView_name_nav)).getText().toString());
        assertEquals("Ada", ((TextView) activity.findViewById(R.id.textView_subName_nav)).getText().toString());
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.imageView_appLogo)).getDrawable() instanceof BitmapDrawable);
        // The store page, HomeFragment, is the first page shown after start.
        assertTrue(shown(activity) instanceof HomeFragment);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void basicUserWithoutOrWithInactiveSubscription() {
        // With no subscription_status key at all, and then with "inactive", the header shows the
        // basic label. Each start() builds a new activity, so the second one reads the changed
        // value.
        assertEquals("Basic User", ((TextView) start().findViewById(R.id.textView_name_nav)).getText().toString());
        login.edit().putString("subscription_status", "inactive").commit();
        assertEquals("Basic User", ((TextView) start().findViewById(R.id.textView_name_nav)).getText().toString());
    }

    @Test
    public void drawerEntriesLeadWhereTheyName() {
        // pref_login marks the user as signed in and "active" opens the gated entries, so every
        // position leads to its destination rather than a toast or the store page.
        login.edit().putString("subscription_status", "active").putBoolean("pref_login", true).commit();
        MainActivity activity = start();
        RecyclerView menu = activity.findViewById(R.id.recyclerView_main);
        // Eighteen rows, positions 0 to 17; the tables below use these positions.
        assertEquals(18, menu.getAdapter().getItemCount());
        // Drains what the activity started while it was created, so later reads see only what a
        // tap started.
        shadowOf(activity).getNextStartedActivity();

        // Entries that swap the fragment in the main frame. They launch nothing, so they are
        // tapped one after another on the same activity.
        Object[][] fragments = {{0, HomeFragment2.class}, {3, VideosFragment.class}, {4, HomeFragment.class}, {7, NotesFragment.class},
                {11, FavoriteFragment.class}, {12, LatestBooksFragment.class}, {16, SettingsFragment.class}};
        for (Object[] entry : fragments) {
            tap(activity, (Integer) entry[0]);
            assertEquals("entry " + entry[0], entry[1], shown(activity).getClass());
        }
        // Entries that open another screen. Each one is tapped on a fresh activity with an emptied
        // queue, so next() reads only that tap's launch.
        Object[][] screens = {{1, ProfileActivity.class}, {8, ScannerActivity.class}, {9, NewTestimonyActivity.class},
                {10, PrayerRequestActivity.class}, {13, CarlendarActivity.class}, {15, SupportActivity.class}};
        for (Object[] entry : screens) {
            activity = start();
            shadowOf(activity).getNextStartedActivity();
            tap(activity, (Integer) entry[0]);
            assertEquals("entry " + entry[0], ((Class<?>) entry[1]).getName(), next(activity));
        }
        activity = start();
        shadowOf(activity).getNextStartedActivity();
        tap(activity, 14);
        // Position 14 starts an implicit chooser intent, which can only be told apart by its
        // action.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Position 2 starts no activity at all.
        tap(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerHomeShowsTodaysDevotionalToAUserWhoNeverSignedIn() throws InterruptedException {
        MainActivity activity = start();
        tap(activity, 0);
        assertTrue(shown(activity) instanceof HomeFragment2);
        View home = activity.findViewById(R.id.framlayout_main);
        // The devotional title fills in after start returns, so the test waits for it instead of
        // asserting at once. No sign-in or subscription is set here.
        com.calleto.Wait.until("today's devotional", () -> !com.calleto.Screen.text(home, R.id.text_desc_title).isEmpty());
    }

    @Test
    public void profileNeedsSignIn() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        tap(activity, 1);
        // Without pref_login the profile entry starts nothing and shows the not-signed-in toast
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.you_have_not_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notesFavoriteAndStudyTrackerNeedASubscription() {
        // putString with null removes the key, so the loop covers both a missing and an "inactive"
        // status.
        for (String status : new String[]{null, "inactive"}) {
            login.edit().putString("subscription_status", status).commit();
            MainActivity activity = start();
            shadowOf(activity).getNextStartedActivity();
            // Notes, favourites and the study tracker, at positions 7, 11 and 13, must leave the
            // store page in place and launch nothing when there is no active subscription.
            for (int entry : new int[]{7, 11, 13}) {
                tap(activity, entry);
                assertTrue(shown(activity) instanceof HomeFragment);
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    /** Answers the pending storage request as the user would in the system's dialog. */
    private void answer(MainActivity activity, int result) {
        // The runtime permission prompt shows up as an intent started for a result; its action
        // identifies it as the permission request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        // Every permission that was asked for gets the same result.
        java.util.Arrays.fill(results, result);
        // The reply has the shape of the system's: RESULT_OK with the asked names and one result
        // per name, which the activity's permission callback then reads.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryAsksForStorageUntilGranted() {
        MainActivity activity = start();
        // The activity asks for storage as soon as it starts; denying the request shows the
        // cannot-save toast.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(context.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());

        // Position 5 asks again and, when denied, leaves the store page in place.
        tap(activity, 5);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(shown(activity) instanceof HomeFragment);
        tap(activity, 6);
        // Granting the request for position 6 shows the local library.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(shown(activity) instanceof LocalBookFragment);
        // After the grant no prompt is pending, and tapping position 6 again shows
        // PurchasesFragment.
        tap(activity, 6);
        assertTrue(shown(activity) instanceof PurchasesFragment);
    }

    /**
     * Returns -1 while the book grid is absent or has no adapter, so a wait for a count of 0
     * cannot be met early by a list that is not there yet.
     */
    private int rows(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView_book_grid);
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    @Test
    public void latestBooksListsTheStoresBooksNewestFirst() throws InterruptedException {
        MainActivity activity = start();
        tap(activity, 12);
        // The store's latest list holds three books.
        com.calleto.Wait.until("the latest books", () -> rows(activity) == 3);
        RecyclerView grid = activity.findViewById(R.id.recyclerView_book_grid);
        // The grid needs a measure and a layout pass before getChildAt(0) returns a child.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // The first cell holds the newest book.
        assertEquals("Prayer that Works", ((TextView) grid.getChildAt(0).findViewById(R.id.textView_title_latest_gridview_adapter)).getText().toString());
    }

    @Test
    public void purchasesListTheBooksBoughtByTheUser() throws InterruptedException {
        // Book 29 is recorded as bought by this email; the purchases list must show it for this
        // email and be empty for another.
        Backend.purchase("ada@example.org", "29");
        login.edit().putString("userEmail", "ada@example.org").commit();
        MainActivity activity = start();
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_purchases);
        com.calleto.Wait.until("the purchases", () -> rows(activity) == 1);

        // Selecting the purchases tab again after the email has changed must leave the list empty.
        login.edit().putString("userEmail", "bob@example.org").commit();
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_purchases);
        com.calleto.Wait.until("no purchases", () -> rows(activity) == 0);
    }

    @Test
    public void glideHandsOutTheAppsRequestManager() {
        // GlideApp.withContext must hand back an AppRequestManager when given the activity.
        assertTrue(com.calleto.Util.GlideApp.withContext(start()) instanceof com.calleto.Util.AppRequestManager);
    }

    @Test
    public void bottomNavigationShowsLibraryStoreAndPurchases() {
        MainActivity activity = start();
        BottomNavigationView bottom = activity.findViewById(R.id.bt_nav_menu);
        // Each tab swaps the fragment in the main frame; shown() idles so the replace has been
        // committed before it is checked.
        bottom.setSelectedItemId(R.id.bt_nav_downloads);
        assertTrue(shown(activity) instanceof LocalBookFragment);
        bottom.setSelectedItemId(R.id.bt_nav_purchases);
        assertTrue(shown(activity) instanceof PurchasesFragment);
        bottom.setSelectedItemId(R.id.bt_nav_home);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /**
     * Counts the log lines under the tag "...HomeFragment" whose message starts with the given
     * text; the store page logs one line for each answer it receives.
     */
    private long answers(String start) {
        return ShadowLog.getLogsForTag("..." + HomeFragment.class.getSimpleName()).stream().filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void leavingTheStoreBeforeItsAnswersComeShowsTheChosenPage() throws InterruptedException {
        MainActivity activity = start();
        BottomNavigationView bottom = activity.findViewById(R.id.bt_nav_menu);
        // Three round trips through the store page: to purchases, to the library, then to
        // purchases again. Each visit to the store sends requests whose answers arrive later.
        Object[][] pages = {{R.id.bt_nav_purchases, PurchasesFragment.class}, {R.id.bt_nav_downloads, LocalBookFragment.class},
                {R.id.bt_nav_purchases, PurchasesFragment.class}};
        for (Object[] page : pages) {
            // Each tap's page is shown at once, before the looper can hand the Store its answers.
            bottom.setSelectedItemId(R.id.bt_nav_home);
            // executePendingTransactions commits the replace without idling the looper, so the
            // store's answers are still queued when the next page appears.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main) instanceof HomeFragment);
            bottom.setSelectedItemId((Integer) page[0]);
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(page[1], shown(activity).getClass());
        }
        // Four of each answer: one from the store page shown at start and one from each of the
        // three visits in the loop. All of them arrive after the store has been left.
        com.calleto.Wait.until("the Store's answers", () -> answers("daily article Response") == 4 && answers("fetchVideo() response") == 4);
        // Late answers must not bring the store back over the chosen page.
        assertTrue(shown(activity) instanceof PurchasesFragment);
    }

    @Test
    public void logoutClearsLocalDataWhenSignedInAndShowsLogin() {
        // A stored user and a set signed-in flag; position 17 is the logout entry.
        new DatabaseHelper(context).insertUser("Ada", "ada@example.org", "", "pw", "", "", "", "", "", "2026-01-01");
        login.edit().putBoolean("pref_login", true).putString("userEmail", "ada@example.org").commit();
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        tap(activity, 17);
        assertEquals(LoginActivity.class.getName(), next(activity));
        // Logging out finishes this activity, clears pref_login and deletes the user row for that
        // email.
        assertTrue(activity.isFinishing());
        assertFalse(login.getBoolean("pref_login", true));
        assertEquals(0, new DatabaseHelper(context).getUserByEmail("ada@example.org").getCount());
    }

    @Test
    public void logoutWhenSignedOutStillShowsLogin() {
        new DatabaseHelper(context).insertUser("Ada", "ada@example.org", "", "pw", "", "", "", "", "", "2026-01-01");
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        tap(activity, 17);
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
        // Without pref_login the logout entry still opens the login screen, but the user row
        // stays.
        assertEquals(1, new DatabaseHelper(context).getUserByEmail("ada@example.org").getCount());
    }

    @Test
    public void createsTheNotificationChannelAndLogsThePushFailure() throws InterruptedException {
        start();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The default notification channel exists once the activity has started.
        assertNotNull(notifications.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        // The push registration answers later; the first line logged under "FCM" must be the
        // failure message.
        com.calleto.Wait.until("the push registration's answer", () -> !ShadowLog.getLogsForTag("FCM").isEmpty());
        assertEquals("getInstanceId failed", ShadowLog.getLogsForTag("FCM").get(0).msg);
    }
}
