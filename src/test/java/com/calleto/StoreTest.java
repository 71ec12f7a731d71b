/*
 * Exercises the store side of the app under Robolectric against the Backend, which is started
 * before each test. It covers the home screen's lists, banners and cards, the category and author
 * pages, search, book details with favourite, report and share, the favourites list, and the
 * report form. Tests build activities, wait on screen state with Wait.until and the Screen
 * helpers, and click views. They then read the next started Intent, the latest dialog or toast, or
 * Backend.records, to see what was opened or sent. store() is the shared entry point for the home
 * screen. One test swaps the static ApiUrls.BOOK_REPORT_URL and restores it in a finally block, so
 * later tests see the usual value.
 */
package com.calleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calleto.Activity.AuthorCategoryListActivity;
import com.calleto.Activity.AuthorSearchActivity;
import com.calleto.Activity.BookDetailActivity;
import com.calleto.Activity.MainActivity;
import com.calleto.Activity.NewTestimonyActivity;
import com.calleto.Activity.PrayerRequestActivity;
import com.calleto.Activity.ProfileActivity;
import com.calleto.Activity.ReportBookActivity;
import com.calleto.Activity.SearchActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.Activity.WatchActivity;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.AppUtils;
import com.calleto.Util.BookHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.adapter.BookListAdapter;
import app.book.model.BookItem;
import app.ebook.database.BookStore;
import app.home.DevotionalFragment;
import app.home.FavoriteFragment;
import app.home.HomeFragment;
import app.home.LatestBooksFragment;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The application context, used for intents, preferences, string resources and BookStore.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Backend.start returns a base URL; the failing-report test appends a path to it.
        Backend.start();
    }

    /** The rows of a list, laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        // The list is measured exactly 1080 wide and at most 4000 tall, then laid out. Only
        // laid-out positions have view holders, so a position that does not fit in that height
        // would give a null holder here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MainActivity store() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is whatever setup placed in framlayout_main.
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main).getView();
        // The parts of the home screen load separately, so all are awaited together: 3 latest
        // books, both cards visible, and an adapter on the banner pager.
        Wait.until("the store's rows", () -> Screen.rows(home, R.id.recyclerViewLatest_home_fragment) == 3
                && home.findViewById(R.id.daily_article_card).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.video_material_card).getVisibility() == View.VISIBLE
                && ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        return activity;
    }

    @Test
    public void storeShowsArticleCategoriesBooksBannersAndStream() throws Exception {
        MainActivity activity = store();
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main).getView();
        // Four categories; categoryTapsOpenTheirScreensAndTheVolunteerForm walks them as profile,
        // testimony, prayer request and the volunteer form.
        assertEquals(4, Screen.rows(home, R.id.recyclerViewLatest_home_fragment_cat));
        assertEquals("Live Service", Screen.text(home, R.id.video_title));
        // The daily article answer is kept by AppUtils under RESPONSE_KEY_DAILY_ARTICLE.
        assertNotNull(AppUtils.readStoredValue(context, "RESPONSE_KEY_DAILY_ARTICLE"));
        assertFalse(Screen.text(home, R.id.title_home).isEmpty());

        home.findViewById(R.id.btn_featured_video_top).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), play.getComponent().getClassName());
        // The featured video starts WatchActivity with a data URI whose path ends in
        // videos/live.mp4.
        assertTrue(play.getData().getPath().endsWith("videos/live.mp4"));
        home.findViewById(R.id.layout_sponsor_now).performClick();
        // Screen.next skips intents without a component, so a permission or chooser request
        // started first does not hide SubscriptionActivity.
        assertEquals(SubscriptionActivity.class.getName(), Screen.next(activity));
        home.findViewById(R.id.btn_share).performClick();
        // Share on the home screen starts the chooser as the very next intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        home.findViewById(R.id.clickable_x1).performClick();
        // The looper is idled so that the dialog fragment's transaction has run before the child
        // fragment manager is searched for the "dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("dialog") instanceof DevotionalFragment);

        home.findViewById(R.id.button_latest_home_fragment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest-books button replaces the home fragment in the same container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main) instanceof LatestBooksFragment);
    }

    @Test
    public void bannersTurnByThemselvesAndOpenTheirLink() throws Exception {
        MainActivity activity = store();
        ViewPager banners = activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main).getView().findViewById(R.id.viewPager);
        // Two banners, so the pager alternates between pages 0 and 1.
        assertEquals(2, banners.getAdapter().getCount());
        int[] shown = new int[3];
        for (int tick = 0; tick < 3; tick++) {
            // Each tick advances 2.5 s of looper time. Sampling three times gives A, B, A, for
            // example {1, 0, 1}, so shown[1] = 1 - shown[0] and shown[2] equals shown[0].
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            shown[tick] = banners.getCurrentItem();
        }
        assertEquals(shown[0], shown[2]);
        assertEquals(1 - shown[0], shown[1]);

        // Page views carry the tag ENCHANTED_VIEWPAGER_POSITION plus their index, so this taps the
        // second banner's card.
        banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").findViewById(R.id.card_slider).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://calleto.example/new-books", link.getDataString());
    }

    @Test
    public void bannersThatArriveAfterTheStoreWasLeftAreDropped() throws Exception {
        MainActivity activity = store();
        // The fragment is kept before it is replaced so that loadAds can still be called on it
        // once it is detached.
        HomeFragment fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new FavoriteFragment()).commitNow();
        // Log lines tagged "Response" are counted first, so that a new line shows the banners'
        // answer has arrived.
        int answers = ShadowLog.getLogsForTag("Response").size();
        fragment.loadAds();
        Wait.until("the banners' answer", () -> ShadowLog.getLogsForTag("Response").size() > answers);
        // The test passing without an exception, with the fragment still not added, shows that the
        // late answer was dropped.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void categoryTapsOpenTheirScreensAndTheVolunteerForm() throws Exception {
        MainActivity activity = store();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewLatest_home_fragment_cat);
        String[] screens = {ProfileActivity.class.getName(), NewTestimonyActivity.class.getName(), PrayerRequestActivity.class.getName()};
        for (int position = 0; position < 3; position++) {
            // Screen.next consumes started intents up to the first with a component, so each tap's
            // check reads only its own screen.
            row(categories, position).performClick();
            assertEquals(screens[position], Screen.next(activity));
        }

        row(categories, 3).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The form checks one field per press, in this order: phone number, then country code,
        // then city. Each press sets an error on the first bad field.
        form.findViewById(R.id.buttonOk).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.v_form_phoneno)).getError());
        ((EditText) form.findViewById(R.id.v_form_phoneno)).setText("5550100");
        form.findViewById(R.id.buttonOk).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.v_form_countrycode)).getError());
        ((EditText) form.findViewById(R.id.v_form_countrycode)).setText("+234");
        form.findViewById(R.id.buttonOk).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.v_form_city)).getError());
        // The dialog stays open while any field fails.
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.v_form_names)).setText("Ada");
        ((EditText) form.findViewById(R.id.v_form_city)).setText("Lagos");
        // With the name and city filled, the press closes the form and sends it.
        form.findViewById(R.id.buttonOk).performClick();
        assertFalse(form.isShowing());
        // The success dialog is a different dialog from the form and is recognised by its
        // premium_title view.
        Wait.until("the success dialog", () -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().findViewById(R.id.premium_title) != null);
        // android.R.id.content is the dialog's content root; the greeting uses the name typed into
        // the form.
        assertEquals("Thank you for volunteering, Ada!", Screen.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txt_premium_content));
        // Backend.records keeps what was posted, grouped by kind; the first volunteer entry holds
        // the typed city.
        assertEquals("Lagos", Backend.records.get("volunteers").get(0).get("city"));
    }

    @Test
    public void categoryAndAuthorPagesListTheirBooks() throws Exception {
        // type "category" with id "2" lists two books, while type "author" with id "1" lists one.
        Intent category = new Intent(context, AuthorCategoryListActivity.class).putExtra("toolbarTitle", "Christian Living").putExtra("id", "2").putExtra("type", "category");
        AuthorCategoryListActivity list = Robolectric.buildActivity(AuthorCategoryListActivity.class, category).setup().get();
        Wait.until("the category's books", () -> Screen.rows(list.getWindow().getDecorView(), R.id.recyclerView_sub_category) == 2);

        Intent author = new Intent(context, AuthorCategoryListActivity.class).putExtra("toolbarTitle", "Calleto Publishing").putExtra("id", "1").putExtra("type", "author");
        AuthorCategoryListActivity page = Robolectric.buildActivity(AuthorCategoryListActivity.class, author).setup().get();
        Wait.until("the author's books", () -> Screen.rows(page.getWindow().getDecorView(), R.id.recyclerView_sub_category) == 1);
        // The author page's header shows the author's name and city.
        assertEquals("Calleto Publishing", Screen.text(page.getWindow().getDecorView(), R.id.textView_name_latestListView_adapter));
        assertEquals("Lagos", Screen.text(page.getWindow().getDecorView(), R.id.textView_author_latestListView_adapter));
        TextView more = page.findViewById(R.id.text_view_more);
        more.performClick();
        // text_view_more toggles its label, so a single click shows text_load_less.
        assertEquals(context.getString(R.string.text_load_less), more.getText().toString());
    }

    /** Records whether the adapter bound to the list is told that its rows changed. */
    private static boolean[] watch(RecyclerView list) {
        // A one-element array lets the anonymous observer set a flag that the caller can still
        // read.
        boolean[] told = {false};
        // Only the adapter bound at this moment is watched, so notifications on an adapter set
        // later are not seen. onChanged fires for notifyDataSetChanged, not for item-range
        // notifications.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        return told;
    }

    @Test
    public void reloadingAnAuthorsBooksTellsTheShownListItWasEmptied() throws Exception {
        Intent author = new Intent(context, AuthorCategoryListActivity.class).putExtra("toolbarTitle", "Calleto Publishing").putExtra("id", "1").putExtra("type", "author");
        AuthorCategoryListActivity page = Robolectric.buildActivity(AuthorCategoryListActivity.class, author).setup().get();
        Wait.until("the author's books", () -> Screen.rows(page.getWindow().getDecorView(), R.id.recyclerView_sub_category) == 1);
        boolean[] told = watch(page.findViewById(R.id.recyclerView_sub_category));
        // Reloading with true must tell the shown adapter that its whole content changed.
        page.loadAuthor(true);
        assertTrue(told[0]);

        Intent intent = new Intent(context, AuthorSearchActivity.class).putExtra("searchText", "prayer").putExtra("TypeId", "2");
        AuthorSearchActivity search = Robolectric.buildActivity(AuthorSearchActivity.class, intent).setup().get();
        Wait.until("the matches", () -> Screen.rows(search.getWindow().getDecorView(), R.id.recyclerView_search) == 1);
        boolean[] shown = watch(search.findViewById(R.id.recyclerView_search));
        // Switching to the grid must also notify the adapter that was shown in the list.
        search.findViewById(R.id.imageView_gridView_search).performClick();
        assertTrue(shown[0]);
    }

    @Test
    public void authorSearchListsMatchesInListOrGrid() throws Exception {
        Intent intent = new Intent(context, AuthorSearchActivity.class).putExtra("searchText", "prayer").putExtra("TypeId", "2");
        AuthorSearchActivity search = Robolectric.buildActivity(AuthorSearchActivity.class, intent).setup().get();
        Wait.until("the matches", () -> Screen.rows(search.getWindow().getDecorView(), R.id.recyclerView_search) == 1);
        // The count label is the match count, a space and the iteam string, for example "1 " plus
        // that string.
        assertEquals("1 " + context.getString(R.string.iteam), Screen.text(search.getWindow().getDecorView(), R.id.textView_number_ofItem_search));
        search.findViewById(R.id.imageView_gridView_search).performClick();
        RecyclerView books = search.findViewById(R.id.recyclerView_search);
        // After the tap the list holds a BookListAdapter with one book, laid out by a
        // GridLayoutManager.
        Wait.until("the grid", () -> books.getAdapter() instanceof BookListAdapter && books.getAdapter().getItemCount() == 1);
        assertTrue(books.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void searchFindsBooksAndSaysWhenNoneMatch() throws Exception {
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class).putExtra("search", "faith")).setup().get();
        Wait.until("the results", () -> Screen.rows(found.getWindow().getDecorView(), R.id.recyclerView_search) == 1);
        assertEquals("Walking in Faith", Screen.text(row(found.findViewById(R.id.recyclerView_search), 0), R.id.book_item_title));

        SearchActivity none = Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class).putExtra("search", "zebra")).setup().get();
        // "zebra" matches nothing: the list ends with 0 rows and the empty text is shown.
        Wait.until("the empty answer", () -> Screen.rows(none.getWindow().getDecorView(), R.id.recyclerView_search) == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.text_search_empty).getVisibility());
    }

    private BookDetailActivity details(String bookId) throws InterruptedException {
        // position 0 and type "latest" go with every book id this helper opens.
        Intent intent = new Intent(context, BookDetailActivity.class).putExtra("bookId", bookId).putExtra("position", 0).putExtra("type", "latest");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The book counts as loaded once its title view is not empty.
        Wait.until("the book", () -> !Screen.text(detail.getWindow().getDecorView(), R.id.textView_title_book_detail).isEmpty());
        return detail;
    }

    @Test
    public void bookDetailsShowTheBookAndItsActions() throws Exception {
        BookDetailActivity detail = details("29");
        View page = detail.getWindow().getDecorView();
        assertEquals("Walking in Faith", Screen.text(page, R.id.textView_title_book_detail));
        assertEquals("40", Screen.text(page, R.id.textView_views_book_detail));
        assertEquals(1, Screen.rows(page, R.id.recyclerView_related_book_detail));
        assertEquals(1, Screen.rows(page, R.id.recyclerView_comments_book_detail));
        assertEquals("Short and deep.", Screen.text(row(detail.findViewById(R.id.recyclerView_comments_book_detail), 0), R.id.textView_comment_adapter));

        detail.findViewById(R.id.button_favourite_book_detail).performClick();
        // The favourite button stores the book in BookStore; this reads the first kept book, which
        // is 29 because nothing else was added in this test.
        assertEquals("29", new BookStore(context).getFavoriteBooks().get(0).getId());
        detail.findViewById(R.id.button_report_book_detail).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportBookActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the book's name under BookName.
        assertEquals("Walking in Faith", report.getStringExtra("BookName"));
    }

    @Test
    public void shareOnBookDetailsOffersTheCoverAndTheBooksText() throws Exception {
        BookDetailActivity detail = details("28");
        detail.findViewById(R.id.button_share_book_detail).performClick();
        // The share builds the cover file first, so the test waits for BookHelper.pendingShare to
        // clear before reading the started intents.
        Wait.until("the share chooser", () -> !BookHelper.pendingShare);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(detail).getNextStartedActivity();
        }
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent sends an image, with the book's text (here "Daily Devotional")
        // alongside it.
        assertEquals("image/*", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Daily Devotional"));
        // The cover is written to the external cache as Image_share.jpg and must not be empty.
        assertTrue(new File(context.getExternalCacheDir(), "Image_share.jpg").length() > 0);
        Uri cover = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the com.calleto.fileprovider authority under the "shared"
        // path.
        assertEquals("content://com.calleto.fileprovider/shared/Image_share.jpg", cover.toString());
    }

    @Test
    public void theAuthorOnBookDetailsOpensTheAuthorsPage() throws Exception {
        BookDetailActivity detail = details("30");
        detail.findViewById(R.id.textView_author_book_detail).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(AuthorCategoryListActivity.class.getName(), author.getComponent().getClassName());
        // The author page is built from the intent the tap started, so its extras come from book
        // 30's details.
        AuthorCategoryListActivity page = Robolectric.buildActivity(AuthorCategoryListActivity.class, author).setup().get();
        Wait.until("the author's books", () -> Screen.rows(page.getWindow().getDecorView(), R.id.recyclerView_sub_category) == 2);
        assertEquals("Grace Author", page.getSupportActionBar().getTitle().toString());
        assertEquals("Accra", Screen.text(page.getWindow().getDecorView(), R.id.textView_author_latestListView_adapter));
    }

    @Test
    public void favouritesListTheKeptBooksAndOpenThem() throws Exception {
        // The favourite is stored before the screen is built so that FavoriteFragment lists it on
        // creation; "75" is the view count shown in the row.
        new BookStore(context).addFavourite(new BookItem("30", "Prayer that Works", "cover.png", "Grace Author", "2", "2", "<p>Guide</p>", "", "3", "pdf", "75"));
        // StoreTest's setUp writes no login preferences, so the subscription status is set here.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("subscription_status", "active").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new FavoriteFragment()).commitNow();
        RecyclerView favourites = activity.findViewById(R.id.recyclerView_category_fragment);
        assertEquals(1, favourites.getAdapter().getItemCount());
        View row = row(favourites, 0);
        assertEquals("Prayer that Works", Screen.text(row, R.id.textView_name_latestListView_adapter));
        assertEquals("75", Screen.text(row, R.id.textView_view_latestListView_adapter));
        row.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as system requests, are skipped until the screen
        // intent is found.
        while (open.getComponent() == null) {
            open = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("30", open.getStringExtra("bookId"));
    }

    @Test
    public void reportNeedsAnIssueAndIsRecorded() throws Exception {
        Intent intent = new Intent(context, ReportBookActivity.class).putExtra("BookId", "28").putExtra("BookName", "Daily Devotional")
                .putExtra("BookAuthor", "Calleto Publishing").putExtra("BookImage", "");
        ReportBookActivity report = Robolectric.buildActivity(ReportBookActivity.class, intent).setup().get();
        report.findViewById(R.id.btn_submit).performClick();
        // An empty issue sets please_enter_comment as the field's error, and nothing is posted, so
        // Backend.records has no "reports" entry.
        assertEquals(context.getString(R.string.please_enter_comment), ((EditText) report.findViewById(R.id.editIssue)).getError().toString());
        assertEquals(null, Backend.records.get("reports"));

        ((EditText) report.findViewById(R.id.editIssue)).setText("Page 3 is missing");
        report.findViewById(R.id.btn_submit).performClick();
        // A successful report finishes the activity, which is what the wait checks.
        Wait.until("the report's answer", report::isFinishing);
        assertEquals("Thank you, your report has been received", ShadowToast.getTextOfLatestToast());
        assertEquals("Page 3 is missing", Backend.records.get("reports").get(0).get("report"));
    }

    @Test
    public void aReportKeepsItsSymbolsAndOneThatFailsGoesBackInTheField() throws Exception {
        Intent intent = new Intent(context, ReportBookActivity.class).putExtra("BookId", "28").putExtra("BookName", "Daily Devotional")
                .putExtra("BookAuthor", "Calleto Publishing").putExtra("BookImage", "");
        ReportBookActivity report = Robolectric.buildActivity(ReportBookActivity.class, intent).setup().get();
        EditText issue = report.findViewById(R.id.editIssue);
        // &, # and % must reach the Backend unchanged.
        issue.setText("Pages 3 & 4 #2 are 50% cut");
        report.findViewById(R.id.btn_submit).performClick();
        Wait.until("the report's answer", report::isFinishing);
        assertEquals("Pages 3 & 4 #2 are 50% cut", Backend.records.get("reports").get(0).get("report"));

        String reports = ApiUrls.BOOK_REPORT_URL;
        // The report URL now points to another path on the same Backend, which makes the
        // submission fail.
        ApiUrls.BOOK_REPORT_URL = Backend.start() + "gone.php?user_id=";
        try {
            ReportBookActivity failing = Robolectric.buildActivity(ReportBookActivity.class, intent).setup().get();
            ((EditText) failing.findViewById(R.id.editIssue)).setText("Page 9 is blank");
            // Toasts are counted first so that the wait sees the new one shown for the failure.
            int shown = ShadowToast.shownToastCount();
            failing.findViewById(R.id.btn_submit).performClick();
            Wait.until("the failure", () -> ShadowToast.shownToastCount() > shown);
            assertEquals(context.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
            // After the failure the typed issue is back in the field and is not lost.
            assertEquals("Page 9 is blank", ((EditText) failing.findViewById(R.id.editIssue)).getText().toString());
        } finally {
            // The static URL is restored even if an assertion fails, so later tests use the usual
            // endpoint.
            ApiUrls.BOOK_REPORT_URL = reports;
        }
    }
}
