/*
 * Exercises the devotional parts of the app under Robolectric with Backend running: the
 * HomeFragment2 page hosted in MainActivity, the daily article sheet, the DevotionalService
 * refresh, the HomeActivity devotional screen, and the reading tracker in CarlendarActivity with
 * the ReadEntry rules. Most tests set a subscription status and build a home with homeWith(), then
 * wait for asynchronous answers to fill views before asserting. Launched screens are read through
 * nextScreen(), which skips the service start and the permission requests the home issues by
 * itself. Tests that change the default Locale, the TimeZone or the static ApiUrls addresses
 * restore them in finally blocks, because those settings are process-wide and would leak into
 * later tests.
 */
package com.calleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleto.Activity.DynamicContentActivity;
import com.calleto.Activity.HomeActivity;
import com.calleto.Activity.MainActivity;
import com.calleto.Activity.PDFReadActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.Activity.WatchActivity;
import com.calleto.Service.DevotionalService;
import com.calleto.Util.ApiUrls;
import com.calleto.Activity.CarlendarActivity;
import com.daimajia.slider.library.SliderLayout;
import com.gallelio.ReaderActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ebook.database.BookStore;
import app.ebook.model.Book;
import app.home.DevotionalFragment;
import app.home.HomeFragment;
import app.home.HomeFragment2;
import app.home.VideosFragment;
import backend.Backend;
import core.data.db.EncryptionHelper;
import core.data.model.ReadEntry;
import data.local.db.DevotionalDatabase;

@RunWith(RobolectricTestRunner.class)
public class DevotionalTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Computed once per test instance in the default time zone; it is the key for storing and
     * looking up today's devotional.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * The status is written before the activity is built because the header and the gated links
     * read it. The main frame is then replaced by a fresh HomeFragment2 tagged "home", and
     * commitNow makes it present when this method returns.
     */
    private MainActivity homeWith(String status) {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("subscription_status", status).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new HomeFragment2(), "home").commitNow();
        return activity;
    }

    /**
     * Drains started intents until one is neither the DevotionalService start nor a permission
     * request, and returns it; returns null when the queue runs dry. Each skipped intent is
     * consumed.
     */
    private static Intent nextScreen(android.app.Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(DevotionalService.class.getName())) {
                if (intent.getAction() == null || !intent.getAction().contains("REQUEST_PERMISSIONS")) {
                    return intent;
                }
            }
        }
        return null;
    }

    @Test
    public void homeFetchesAndStoresTodaysDevotionalWhenNoneIsStored() throws Exception {
        MainActivity activity = homeWith("active");
        View home = activity.findViewById(R.id.framlayout_main);
        // The title fills only after the devotional answer arrives; by then today's date must be
        // in the database and the section label must be set.
        Wait.until("today's devotional", () -> !Screen.text(home, R.id.text_desc_title).isEmpty());
        assertTrue(new DevotionalDatabase(context).getAllDates().contains(today));
        assertEquals("TODAY'S DEVOTIONAL", Screen.text(home, R.id.textView_bookName_scd));
    }

    @Test
    public void homeShowsTheStoredDevotionalAndTheExcerptTapRecordsTheDay() {
        // A row for today is stored before the home is built; the title is read straight after
        // building, so the stored row has to be shown without any wait.
        new DevotionalDatabase(context).insertArticle("Kept for today", "Kept excerpt", "", "<p>Body</p>", "John 1", "<p>I believe</p>", "Gen 1", "Matt 1", today);
        View home = homeWith("active").findViewById(R.id.framlayout_main);
        assertEquals("Kept for today", Screen.text(home, R.id.text_desc_title));
        // The full devotional stays hidden until the excerpt is tapped.
        assertEquals(View.GONE, home.findViewById(R.id.full_devotional).getVisibility());

        home.findViewById(R.id.textView_description_scdetial).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.full_devotional).getVisibility());
        // Only the text of the body's HTML is expected, with surrounding whitespace ignored.
        assertEquals("Body", Screen.text(home, R.id.full_devotional).trim());
        // The tap records today as the first read date.
        assertEquals(today, new EncryptionHelper(context).getReadDates().get(0));
    }

    @Test
    public void aReadingLinkTappedBeforeTheDevotionalHasComeOpensNothing() {
        // With no devotional loaded yet, tapping a reading link opens no dialog.
        homeWith("active").findViewById(R.id.full_readingplanA).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDevotionalThatArrivesAfterTheHomeWasLeftIsKeptForLater() throws Exception {
        MainActivity activity = homeWith("active");
        // The home is left at once for the store page; the devotional it fetched must still be
        // stored when the answer arrives.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new HomeFragment()).commitNow();
        Wait.until("today's devotional", () -> new DevotionalDatabase(context).getAllDates().contains(today));
    }

    @Test
    public void theMonthsBookIsFoundByItsEnglishNameInAnyLanguage() throws Exception {
        // The month name is formatted in English before the locale changes, so the book title
        // carries the English name.
        String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date());
        java.io.File book = new java.io.File(context.getFilesDir(), "month.epub");
        book.createNewFile();
        // A downloaded book named after the current month, backed by an empty file that exists at
        // its path.
        new BookStore(context).addDownload(new Book("40", month + " Rhapsody", "", "Calleto", book.getPath()));
        Locale locale = Locale.getDefault();
        // The click runs under a French default locale; the finally block restores the locale even
        // if the click throws.
        Locale.setDefault(Locale.FRENCH);
        try {
            homeWith("active").findViewById(R.id.subscription_text_after).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // Skips other intents the application started until the one for ReaderActivity, which must
        // carry this book's path.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (open.getComponent() == null || !open.getComponent().getClassName().equals(ReaderActivity.class.getName())) {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(book.getPath(), open.getStringExtra("path"));
    }

    @Test
    public void readingLinksNeedAnActiveSubscription() {
        new DevotionalDatabase(context).insertArticle("Kept", "Excerpt", "", "Body", "John 1", "Confess", "Gen 1", "Matt 1", today);
        View home = homeWith("inactive").findViewById(R.id.framlayout_main);
        // With an inactive subscription a reading link opens the premium prompt, showing the
        // scripture-reading text.
        home.findViewById(R.id.full_readingplanA).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pop_scripturereading), ((TextView) premium.findViewById(R.id.txt_premium_content)).getText().toString());

        home = homeWith("active").findViewById(R.id.framlayout_main);
        // With an active subscription the further-study link opens a different dialog, and it is
        // showing.
        home.findViewById(R.id.full_furtherstudy).performClick();
        Dialog reading = ShadowDialog.getLatestDialog();
        assertTrue(reading != premium && reading.isShowing());
    }

    /** Whether the slider holds slides yet (it divides by their count). */
    private static boolean hasSlides(SliderLayout slider) {
        try {
            return slider.getCurrentSlider() != null;
        } catch (ArithmeticException none) {
            return false;
        }
    }

    @Test
    public void adsFromTheBackendLeadByTheirKey() throws Exception {
        // Three homes, the i-th moved i slides ahead, so each of the three ads is clicked once;
        // for example i = 2 moves twice and clicks the third slide.
        for (int i = 0; i < 3; i++) {
            MainActivity activity = homeWith("active");
            SliderLayout slider = activity.findViewById(R.id.slider);
            Wait.until("the ads", () -> hasSlides(slider));
            for (int move = 0; move < i; move++) {
                slider.moveNextPosition(false);
            }
            String key = slider.getCurrentSlider().getDescription();
            slider.getCurrentSlider().getView().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
            // The slide's description decides where the ad leads: the store page, the videos page,
            // or an outside address for the partner ad.
            if (key.equals("Visit the store")) {
                assertTrue(shown instanceof HomeFragment);
            } else if (key.equals("Watch the TV")) {
                assertTrue(shown instanceof VideosFragment);
            } else {
                assertEquals("Partner with us", key);
                assertEquals("https://calleto.example/partner", nextScreen(activity).getDataString());
            }
        }
    }

    @Test
    public void theUpgradeAdShowsOnlyWithoutASubscription() throws Exception {
        MainActivity activity = homeWith("inactive");
        SliderLayout slider = activity.findViewById(R.id.slider);
        Wait.until("the ads", () -> hasSlides(slider));
        // With an inactive status the current slide is the upgrade ad, and clicking it opens
        // SubscriptionActivity.
        slider.getCurrentSlider().getView().performClick();
        assertEquals("Upgrade Your Subscription", slider.getCurrentSlider().getDescription());
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void blogPostsRelatedBooksAndVideosLeadOn() throws Exception {
        MainActivity activity = homeWith("active");
        View home = activity.findViewById(R.id.framlayout_main);
        // Two blog posts, three related books and four videos must arrive before anything is
        // clicked.
        Wait.until("the home lists", () -> Screen.rows(home, R.id.rv_dyna_content) == 2 && Screen.rows(home, R.id.recyclerView_relatedBook_scd_1) == 3
                && Screen.rows(home, R.id.recycler_view_videos) == 4);

        RecyclerView blog = home.findViewById(R.id.rv_dyna_content);
        // A measure and layout pass creates the view holders that are clicked below.
        blog.measure(0, 0);
        blog.layout(0, 0, 1080, 2000);
        blog.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = nextScreen(activity);
        assertEquals(DynamicContentActivity.class.getName(), post.getComponent().getClassName());
        // The detail screen is built from the post's intent; its title and call to action come
        // from the first post.
        DynamicContentActivity page = Robolectric.buildActivity(DynamicContentActivity.class, post).setup().get();
        assertEquals("Reading plans for the new year", ((TextView) page.findViewById(R.id.dyna_detail_title)).getText().toString());
        assertEquals("Start a plan", ((TextView) page.findViewById(R.id.dyna_detail_cta)).getText().toString());

        RecyclerView videos = home.findViewById(R.id.recycler_view_videos);
        videos.measure(0, 0);
        // A wide layout keeps the first item of the horizontal list laid out.
        videos.layout(0, 0, 4000, 400);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent watch = nextScreen(activity);
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("Morning Prayer", watch.getStringExtra("EXTRA_VIDEO_TITLE"));

        // View all leads to the store page.
        home.findViewById(R.id.button_viewall_scd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main) instanceof HomeFragment);
    }

    /** The daily article sheet over a stored article of the given option. */
    private View article(String option) {
        // Saves a daily-article response holding one devotional with the given option, then shows
        // DevotionalFragment as a dialog in a bare FragmentActivity and returns its view once the
        // looper has run.
        com.calleto.Util.AppUtils.saveResponse(context, "RESPONSE_KEY_DAILY_ARTICLE", "{\"devotionals\":[{\"title\":\"Light\",\"excerpt\":\"Walk\","
                + "\"photo_link\":\"\",\"option\":\"" + option + "\",\"upload_date\":\"2026-12-12\",\"content_body\":\"Body\",\"confession_or_prayer\":\"Amen\","
                + "\"further_study\":\"John 1\",\"one_yearbb\":\"Gen 1\",\"two_yearbb\":\"Matt 1\",\"opening_scripture\":\"Ps 23\"}]}");
        androidx.fragment.app.FragmentActivity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        DevotionalFragment article = DevotionalFragment.newInstance(30);
        article.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return article.getView();
    }

    @Test
    public void dailyArticleShowsTheStoredArticle() {
        View article = article("prayer");
        assertEquals("Light", Screen.text(article, R.id.long_title));
        // The option is shown with a capital first letter.
        assertEquals("Prayer", Screen.text(article, R.id.option));
        assertEquals("Ps 23", Screen.text(article, R.id.opening_scripture));
    }

    @Test
    public void anArticleWithAnEmptyOptionStillShows() {
        View article = article("");
        // An empty option shows as empty, and the rest of the sheet is still filled.
        assertEquals("", Screen.text(article, R.id.option));
        assertEquals("Ps 23", Screen.text(article, R.id.opening_scripture));
    }

    @Test
    public void dailyRefreshStoresTomorrowsDevotionalOnlyWhenMissing() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow in the default zone, the date the service fills in.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        DevotionalService service = Robolectric.buildService(DevotionalService.class).create().get();
        // onStartCommand is called directly, with start id 1 here and 2 below.
        service.onStartCommand(new Intent(), 0, 1);
        DevotionalDatabase devotionals = new DevotionalDatabase(context);
        Wait.until("tomorrow's devotional", () -> devotionals.getAllDates().contains(tomorrow));

        // Once a row for tomorrow exists, the second run must keep it as it is; the sleep and the
        // idle give that run time to finish before the check.
        devotionals.insertArticle("Already here", "", "", "", "", "", "", "", tomorrow);
        service.onStartCommand(new Intent(), 0, 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        android.database.Cursor kept = devotionals.getByDate(tomorrow);
        kept.moveToFirst();
        assertEquals("Already here", kept.getString(kept.getColumnIndexOrThrow("title")));
    }

    @Test
    public void tomorrowsEmptyAnswerStoresNothing() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        String devotionals = ApiUrls.DEVOTIONAL_URL;
        // DEVOTIONAL_URL is a static field; appending "none" points it at an address whose answer
        // is empty, and the finally block puts it back.
        ApiUrls.DEVOTIONAL_URL = devotionals + "none";
        try {
            Robolectric.buildService(DevotionalService.class).create().get().onStartCommand(new Intent(), 0, 1);
            // The service logs under this tag when the answer comes, which ends the wait.
            Wait.until("the empty answer", () -> !ShadowLog.getLogsForTag("sqlite service--->").isEmpty());
        } finally {
            ApiUrls.DEVOTIONAL_URL = devotionals;
        }
        // After an empty answer there is no row for tomorrow.
        assertFalse(new DevotionalDatabase(context).getAllDates().contains(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
    }

    @Test
    public void theDevotionalScreenAsksForTheDayInLatinDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Under an Arabic default locale the screen must still fetch the day's devotional and fill
        // the title.
        Locale.setDefault(new Locale("ar"));
        try {
            HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Wait.until("the devotional", () -> !Screen.text(screen.getWindow().getDecorView(), R.id.text_desc_title).isEmpty());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theDevotionalScreenBearsEmptyAnswers() throws Exception {
        String devotionals = ApiUrls.DEVOTIONAL_URL;
        String books = ApiUrls.BOOK_URL;
        ApiUrls.DEVOTIONAL_URL = devotionals + "none";
        // Both addresses are pointed at empty answers and restored in the finally block.
        ApiUrls.BOOK_URL = books + "0";
        try {
            int answers = ShadowLog.getLogsForTag("Response").size();
            HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Two new Response log lines, one for each answer, mark both requests as answered.
            Wait.until("both answers", () -> ShadowLog.getLogsForTag("Response").size() == answers + 2);
            // With no book, tapping the cover starts nothing and the title stays empty.
            screen.findViewById(R.id.imageView_scd).performClick();
            assertEquals(null, nextScreen(screen));
            assertEquals("", Screen.text(screen.getWindow().getDecorView(), R.id.text_desc_title));
        } finally {
            ApiUrls.DEVOTIONAL_URL = devotionals;
            ApiUrls.BOOK_URL = books;
        }
    }

    @Test
    public void devotionalScreenShowsTheDayAndBook28AndOpensItsFile() throws Exception {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Wait.until("the book", () -> !Screen.text(screen.getWindow().getDecorView(), R.id.textView_view_scd).isEmpty()
                && !Screen.text(screen.getWindow().getDecorView(), R.id.text_desc_title).isEmpty());
        View page = screen.getWindow().getDecorView();
        // The view count and the comment count of book 28 come from the backend's answer.
        assertEquals("120", Screen.text(page, R.id.textView_view_scd));
        assertTrue(Screen.text(page, R.id.button_allComment_scd).endsWith("(2)"));
        // Tapping the cover opens the PDF reader titled Daily Devotional.
        page.findViewById(R.id.imageView_scd).performClick();
        Intent read = nextScreen(screen);
        assertEquals(PDFReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("Daily Devotional", read.getStringExtra("toolbarTitle"));
    }

    @Test
    public void studyTrackerCountsTheMonthsReadDays() {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        EncryptionHelper reads = new EncryptionHelper(context);
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        // One read is recorded for today and two on the 1st and 2nd of last month.
        reads.recordSync(format.format(day.getTime()));
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        reads.recordSync(format.format(day.getTime()));
        day.set(Calendar.DAY_OF_MONTH, 2);
        reads.recordSync(format.format(day.getTime()));

        CarlendarActivity tracker = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
        // The month shown first is the current one, which counts only today's read.
        assertEquals("The number of days Read is\t\t1", ((TextView) tracker.findViewById(R.id.totalReadTextView)).getText().toString());
        // The band comes from 100 / dayOfMonth, the percentage one read day makes of the month so
        // far: under 30 is bad, under 70 average, otherwise excellent. On the 5th, 100 / 5 = 20
        // gives bad; on the 2nd, 50 gives average; on the 1st, 100 gives excellent.
        int band = 100 / dayOfMonth < 30 ? R.drawable.calendar_bad : 100 / dayOfMonth < 70 ? R.drawable.calendar_avg : R.drawable.calendar_excellent;
        assertEquals(band, shadowOf(((ImageView) tracker.findViewById(R.id.img_performance)).getDrawable()).getCreatedFromResId());
        CompactCalendarView calendar = tracker.findViewById(R.id.compactcalendar_view);
        // day now lies in last month, which holds two events, while the current month holds one.
        assertEquals(2, calendar.getEventsForMonth(day.getTime()).size());
        assertEquals(1, calendar.getEventsForMonth(new Date()).size());

        // Scrolling back to last month recounts its two read days.
        calendar.scrollLeft();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("The number of days Read is\t\t2", ((TextView) tracker.findViewById(R.id.totalReadTextView)).getText().toString());
    }

    @Test
    public void theTrackerWorksInAnyTimeZoneAndRanksTheShownMonth() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The zone is set process-wide and restored in the finally block, so the tracker's dates
        // are checked in a zone ahead of UTC.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Africa/Lagos"));
        try {
            Calendar day = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            EncryptionHelper reads = new EncryptionHelper(context);
            // Records every day from today back to the 1st, so the current month so far is fully
            // read and ranks excellent.
            for (int date = day.get(Calendar.DAY_OF_MONTH); date > 0; date--) {
                day.set(Calendar.DAY_OF_MONTH, date);
                reads.recordSync(format.format(day.getTime()));
            }
            // The loop leaves day on the 1st, so one month back records only the 1st of last
            // month.
            day.add(Calendar.MONTH, -1);
            reads.recordSync(format.format(day.getTime()));

            CarlendarActivity tracker = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
            ImageView image = tracker.findViewById(R.id.img_performance);
            assertEquals(R.drawable.calendar_excellent, shadowOf(image.getDrawable()).getCreatedFromResId());
            ((CompactCalendarView) tracker.findViewById(R.id.compactcalendar_view)).scrollLeft();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // Last month, with its single read day, ranks bad.
            assertEquals("The number of days Read is\t\t1", ((TextView) tracker.findViewById(R.id.totalReadTextView)).getText().toString());
            assertEquals(R.drawable.calendar_bad, shadowOf(image.getDrawable()).getCreatedFromResId());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void readEntryCountsMonthsAndRanksInBands() {
        // A bare ReadEntry is used only to call the counting and ranking methods.
        ReadEntry rules = new ReadEntry();
        java.util.List<ReadEntry> entries = new java.util.ArrayList<>();
        for (String date : new String[]{"2026-02-01", "2026-02-14", "2026-03-01"}) {
            ReadEntry entry = new ReadEntry();
            entry.setDate(date);
            entries.add(entry);
        }
        // Month keys take the MM-yyyy form; two of the three dates fall in that February and none
        // in the year before.
        assertEquals(2, rules.countReadDays(entries, "02-2026"));
        assertEquals(0, rules.countReadDays(entries, "02-2025"));
        // Day counts follow the leap-year rule: 28 for February of a common year, 29 for a leap
        // year.
        assertEquals(28, rules.getDayCount("02-2026"));
        assertEquals(29, rules.getDayCount("02-2028"));
        // For a 30-day month the texts change where 30 and 70 percent fall: 8 reads, about 27
        // percent, is keep going; 9, exactly 30, is well done; 21, exactly 70, is excellent; 0
        // gives the start text, and a null name is accepted.
        assertTrue(rules.getRankingText(30, 0, "Ada").contains("start"));
        assertTrue(rules.getRankingText(30, 8, "Ada").endsWith("Keep going!"));
        assertTrue(rules.getRankingText(30, 9, null).endsWith("Well done!"));
        assertTrue(rules.getRankingText(30, 21, "Ada").endsWith("Excellent!"));
    }
}
