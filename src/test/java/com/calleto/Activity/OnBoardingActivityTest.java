/*
 * Checks the onboarding screen, a four-slide ViewPager with a row of dot images, a next button and
 * a get-started button, along with the work the activity does while it is created. setUp starts
 * Backend and builds the activity anew for every test, keeping the pager and the get-started
 * button in fields. Page changes are scrolls that take looper time, so each move is followed by
 * settle() before the current item, the dot drawables or the button's visibility are read.
 */
package com.calleto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;
import data.local.db.DevotionalDatabase;
import data.local.db.HomeJsonStore;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * Built anew in setUp, so each test starts on slide 0 with get-started hidden.
     */
    private OnBoardingActivity activity;
    private ViewPager pager;
    private View getStarted;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager_introduction);
        getStarted = activity.findViewById(R.id.btn_get_started);
    }

    private void settle() {
        // One second of looper time lets the pager finish its scroll, so the current item and the
        // views it updates are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A dot counts as highlighted when its drawable was made from selected_item_dot; Robolectric's
     * drawable shadow remembers the resource id it was created from.
     */
    private boolean highlighted(int dot) {
        Drawable shown = ((ImageView) ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildAt(dot)).getDrawable();
        return shadowOf(shown).getCreatedFromResId() == R.drawable.selected_item_dot;
    }

    @Test
    public void showsFourSlidesWithOneDotEachAndNextMovesOn() {
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertTrue(highlighted(0));
        // While slide 0 is current, child 0 of the pager is the first slide's page.
        TextView header = pager.getChildAt(0).findViewById(R.id.tv_header);
        assertEquals(activity.getString(R.string.ob_header1), header.getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));
    }

    @Test
    public void getStartedShowsOnTheLastSlideHidesGoingBackAndOpensSplash() {
        assertEquals(View.GONE, getStarted.getVisibility());
        // Pressing next through slides 1, 2 and 3 must show get-started only once slide 3, the
        // last, is reached.
        for (int page = 1; page < 4; page++) {
            activity.findViewById(R.id.btn_next).performClick();
            settle();
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, getStarted.getVisibility());
        }
        // Going back to slide 2 hides the button again.
        pager.setCurrentItem(2, false);
        settle();
        assertEquals(View.GONE, getStarted.getVisibility());

        pager.setCurrentItem(3, false);
        settle();
        getStarted.performClick();
        // The click opens the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jumpingStraightToTheLastSlideLeavesGetStartedHidden() {
        // Reaching the last slide through setCurrentItem rather than next does not reveal the
        // button.
        pager.setCurrentItem(3, false);
        settle();
        assertEquals(View.GONE, getStarted.getVisibility());
    }

    @Test
    public void creatingStoresTheAssetsTodaysDevotionalAndTracksTheDevice() throws Exception {
        // Today's date in the default time zone, in the yyyy-MM-dd form used as the cache key.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Creation stores false for have_not_seen; the default of true would come back if it had
        // never been written.
        assertFalse(activity.getSharedPreferences("greet_once_13", Context.MODE_PRIVATE).getBoolean("have_not_seen", true));

        // Today's rows of the home JSON cache; ordering by key makes the joined string below come
        // out the same on every run.
        Cursor cached = new HomeJsonStore(activity).getReadableDatabase().rawQuery(
                "SELECT json_key, json FROM home_json WHERE json_date = ? ORDER BY json_key", new String[]{today});
        String keys = "";
        while (cached.moveToNext()) {
            keys += cached.getString(0) + " ";
            // Each cached body parses as a JSON object with an EBOOK_APP member.
            assertNotNull(new JSONObject(cached.getString(1)).get("EBOOK_APP"));
        }
        cached.close();
        // Exactly four keys, each followed by a space.
        assertEquals("cat_list home latest scd ", keys);

        DevotionalDatabase devotionals = new DevotionalDatabase(activity);
        Wait.until("today's devotional", () -> devotionals.getAllDates().contains(today));
        // The devotional URL is fetched here for today so that the stored row can be compared with
        // the last entry of its result array.
        JSONArray answer = new JSONObject(new String(new URL(ApiUrls.DEVOTIONAL_URL + today).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).getJSONArray("result");
        Cursor stored = devotionals.getReadableDatabase().rawQuery("SELECT title, r2 FROM devotional WHERE devodate = ?", new String[]{today});
        assertTrue(stored.moveToFirst());
        assertEquals(answer.getJSONObject(answer.length() - 1).getString("title"), stored.getString(0));
        // The stored r2 column holds that entry's BB field.
        assertEquals(answer.getJSONObject(answer.length() - 1).getString("BB"), stored.getString(1));
        stored.close();

        // Backend.devices fills once the tracking request arrives, and the first device reports
        // android as its os.
        Wait.until("the tracking request", () -> !Backend.devices.isEmpty());
        assertEquals("android", Backend.devices.values().iterator().next().get("os"));
    }
}
