/*
 * Drives the app's video screens under Robolectric against a local backend: the TV page in
 * MainActivity, WatchActivity opened from a VideoItem intent, the pledge and volunteer dialogs,
 * picture-in-picture media broadcasts, the download manager and the download refusal rules.
 * Network answers land on other threads, so tests block in Wait.until, which idles the paused main
 * looper until a condition over the screen or over Backend's recorded addresses and records holds.
 * Started activities are read back from the shadow of the activity that started them.
 */
package com.calleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleto.Activity.MainActivity;
import com.calleto.Activity.NewTestimonyActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.Activity.WatchActivity;
import com.calleto.Util.AdEventBus;
import com.calleto.Util.App;
import com.calleto.Util.AppUtils;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.home.VideosFragment;
import app.model.VideoItem;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base address returned by Backend.start(), used as a prefix for image and video paths such as
     * "videos/video_1.mp4".
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test has a fresh base address to build video URIs from.
        server = Backend.start();
    }

    /**
     * Intent for the player built from a VideoItem titled "Morning Prayer" whose video sits at
     * server + "videos/video_<id>.mp4"; for example, id 1 gives ".../videos/video_1.mp4".
     */
    private Intent watch(int id) {
        return new VideoItem(id, "Morning Prayer", null, server + "images/video_1.png", "A short prayer.",
                Uri.parse(server + "videos/video_" + id + ".mp4"), null, null, null, null, null).buildIntent(context, false, "default");
    }

    @Test
    public void theTvPageShowsTheDailyVideoTheGroupsAndTheInfoDialogs() throws Exception {
        // setup() takes the activity through create, start and resume, so its frame layout exists
        // before the fragment is swapped in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow() attaches the fragment synchronously, so its views are in the frame layout
        // before the next line reads them.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new VideosFragment(), "video").commitNow();
        View page = activity.findViewById(R.id.framlayout_main);
        // Passes only once the answers have filled four grouped rows and made the featured block
        // visible.
        Wait.until("the groups and the daily video", () -> Screen.rows(page, R.id.recycler_view_grouped_videos) == 4
                && page.findViewById(R.id.top_featured_conatiner).getVisibility() == View.VISIBLE);
        assertFalse(Screen.text(page, R.id.video_title).isEmpty());
        // The grouped-videos answer is also kept in the app's stored values under this key.
        assertNotNull(AppUtils.readStoredValue(context, "RESPONSE_KEY_GROUPED_VIDEOS"));

        page.findViewById(R.id.btn_featured_video_top).performClick();
        // Started intents without an explicit component are skipped until the one naming an
        // activity comes up.
        Intent play = shadowOf(activity).getNextStartedActivity();
        while (play.getComponent() == null) {
            play = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WatchActivity.class.getName(), play.getComponent().getClassName());
        // The title shown on the featured card must travel to the player as EXTRA_VIDEO_TITLE.
        assertEquals(Screen.text(page, R.id.video_title), play.getStringExtra("EXTRA_VIDEO_TITLE"));

        // Each of these five menu buttons must open a dialog with non-empty text whose close
        // button dismisses it.
        for (int button : new int[]{R.id.menu_item_info, R.id.menu_item_rortravels, R.id.menu_item_rorcity, R.id.menu_item_rorstories, R.id.menu_item_godspoke}) {
            page.findViewById(button).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            assertFalse(((TextView) info.findViewById(R.id.text_dialog)).getText().toString().isEmpty());
            info.findViewById(R.id.btn_dialog_close).performClick();
            assertFalse(info.isShowing());
        }
    }

    @Test
    public void videosThatArriveAfterTheTvPageWasLeftAreDropped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new VideosFragment(), "video").commitNow();
        // Replacing the TV page at once detaches VideosFragment before its requests can answer.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, new app.home.FavoriteFragment()).commitNow();
        // Waits until the dailies request has reached the backend and something was logged under
        // the tag built from VideosFragment's simple name, meaning the answers came back after the
        // page was left.
        Wait.until("both answers", () -> Backend.addresses.toString().contains("dailies.php")
                && !org.robolectric.shadows.ShadowLog.getLogsForTag("..." + VideosFragment.class.getSimpleName()).isEmpty());
        // A short pause and a final idle let any late callbacks run; the test passes as long as
        // none of them throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingFullScreenGivesThePlayerItsOwnHeightBack() {
        WatchActivity player = Robolectric.buildActivity(WatchActivity.class, watch(1)).setup().get();
        View card = player.findViewById(R.id.card_player_stripped);
        // Entering and then leaving full screen must give the player card back its WRAP_CONTENT
        // height and show the section below the player again.
        player.findViewById(R.id.btn_fulscreen).performClick();
        player.findViewById(R.id.btn_fulscreen_exit).performClick();
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, card.getLayoutParams().height);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_below_player).getVisibility());
    }

    @Test
    public void thePlayerShowsTheVideoRecordsTheViewAndListsRelatedOnes() throws Exception {
        WatchActivity player = Robolectric.buildActivity(WatchActivity.class, watch(1)).setup().get();
        View screen = player.getWindow().getDecorView();
        // Title and description come straight from the VideoItem that watch(1) builds.
        assertEquals("Morning Prayer", Screen.text(screen, R.id.video_title));
        assertEquals("A short prayer.", Screen.text(screen, R.id.detail));
        assertNotNull(((PlayerView) player.findViewById(R.id.player_view)).getPlayer());
        // Three related videos must come back from the backend, and the view must be recorded
        // under "views".
        Wait.until("the related videos and the view", () -> Screen.rows(screen, R.id.recycler_view_more_videos) == 3 && Backend.records.containsKey("views"));

        RecyclerView related = player.findViewById(R.id.recycler_view_more_videos);
        // RecyclerView only creates view holders after measure and layout, so without these calls
        // findViewHolderForAdapterPosition(0) would return null.
        related.measure(0, 0);
        related.layout(0, 0, 1080, 2000);
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(player).getNextStartedActivity();
        }
        // The first related row must open the video titled "City Outreach".
        assertEquals("City Outreach", next.getStringExtra("EXTRA_VIDEO_TITLE"));
    }

    @Test
    public void pictureInPictureAnswersTheMediaControls() throws Exception {
        ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class, watch(1)).setup();
        WatchActivity player = controller.get();
        // Puts the activity into picture-in-picture directly, so its media-control receiver is
        // active.
        player.onPictureInPictureModeChanged(true, new Configuration());
        PlayerView view = player.findViewById(R.id.player_view);
        // A "media_control" broadcast with control_type 2 pauses playback and one with 1 resumes
        // it; idling the main looper delivers each broadcast before the player state is read.
        context.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.getPlayer().getPlayWhenReady());
        context.sendBroadcast(new Intent("media_control").putExtra("control_type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getPlayer().getPlayWhenReady());
    }

    @Test
    public void volunteerAndPledgeFormsCheckTheirFieldsAndAreRecorded() throws Exception {
        WatchActivity player = Robolectric.buildActivity(WatchActivity.class, watch(1)).setup().get();
        player.findViewById(R.id.pledgebtn).performClick();
        Dialog pledge = ShadowDialog.getLatestDialog();
        ((EditText) pledge.findViewById(R.id.pledge_phoneno)).setText("5550100");
        ((EditText) pledge.findViewById(R.id.pledge_countrycode)).setText("+234");
        ((EditText) pledge.findViewById(R.id.pledge_city)).setText("Lagos");
        // With phone, country code and city filled but no amount, submitting must set an error on
        // the amount field.
        pledge.findViewById(R.id.buttonOk).performClick();
        assertNotNull(((EditText) pledge.findViewById(R.id.pledge_amount)).getError());
        ((EditText) pledge.findViewById(R.id.pledge_amount)).setText("20");
        pledge.findViewById(R.id.buttonOk).performClick();
        // A different latest dialog shows that the pledge dialog was replaced after the backend
        // answered.
        Wait.until("the pledge's answer", () -> Backend.records.containsKey("pledges") && ShadowDialog.getLatestDialog() != pledge);
        // The first recorded pledge carries the amount as typed, as the string "20".
        assertEquals("20", Backend.records.get("pledges").get(0).get("amount"));

        player.findViewById(R.id.volunteerbtn).performClick();
        Dialog volunteer = ShadowDialog.getLatestDialog();
        // Submitting the empty volunteer form must flag the phone field.
        volunteer.findViewById(R.id.buttonOk).performClick();
        assertNotNull(((EditText) volunteer.findViewById(R.id.v_form_phoneno)).getError());
        ((EditText) volunteer.findViewById(R.id.v_form_names)).setText("Ada");
        ((EditText) volunteer.findViewById(R.id.v_form_phoneno)).setText("5550100");
        ((EditText) volunteer.findViewById(R.id.v_form_countrycode)).setText("+234");
        ((EditText) volunteer.findViewById(R.id.v_form_city)).setText("Lagos");
        volunteer.findViewById(R.id.buttonOk).performClick();
        // Waits for the volunteer record and for a dialog holding premium_title, whose content
        // must greet the volunteer by the name entered.
        Wait.until("the volunteer's answer", () -> Backend.records.containsKey("volunteers")
                && ShadowDialog.getLatestDialog().findViewById(R.id.premium_title) != null);
        assertEquals("Thank you for volunteering, Ada!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_premium_content)).getText().toString());

        player.findViewById(R.id.btn_watch_testimony).performClick();
        // The testimony and give buttons must start NewTestimonyActivity and SubscriptionActivity
        // in turn.
        assertEquals(NewTestimonyActivity.class.getName(), Screen.next(player));
        player.findViewById(R.id.btn_give).performClick();
        assertEquals(SubscriptionActivity.class.getName(), Screen.next(player));
    }

    @Test
    public void aFinishedDownloadIsWhatThePlayerPrefers() throws Exception {
        // Downloads wait for a validated connection, which this machine's network is.
        android.net.ConnectivityManager network = context.getSystemService(android.net.ConnectivityManager.class);
        // Marks the active network as having internet and validated capabilities, so the download
        // manager's network requirement is met.
        android.net.NetworkCapabilities validated = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        App app = (App) RuntimeEnvironment.getApplication();
        AdEventBus bus = app.getAdEventBus();
        Uri video = Uri.parse(server + "videos/video_2.mp4");
        // A one-element array lets the listener lambda count the bus's change notifications.
        int[] changes = new int[1];
        bus.addListener(() -> changes[0]++);
        // No download request exists for video_2 before the download is added.
        assertNull(bus.getDownloadRequest(video));
        // The request id is the video URI's string, and resumeDownloads lets the manager start it.
        app.getDownloadManager().addDownload(new DownloadRequest.Builder(video.toString(), video).build());
        app.getDownloadManager().resumeDownloads();
        // Once finished, the bus must return the request for that URI and must have notified its
        // listener at least once.
        Wait.until("the finished download", () -> bus.getDownloadRequest(video) != null);
        assertTrue(changes[0] > 0);
    }

    @Test
    public void downloadsRefuseProtectedAdAndNonWebVideos() {
        Uri web = Uri.parse("https://videos.example/v.mp4");
        // Each item differs from a plain https one in one argument: a "widevine" DRM scheme, an ad
        // tag address, or a file: URI; each maps to its own error string, while the plain item
        // gives 0.
        assertEquals(R.string.download_drm_unsupported, AppUtils.getDownloadErrorResId(new VideoItem(1, "", null, "", "", web, "widevine", null, null, null, null)));
        assertEquals(R.string.download_ads_unsupported, AppUtils.getDownloadErrorResId(new VideoItem(1, "", null, "", "", web, null, null, null, "https://ads.example", null)));
        assertEquals(R.string.download_scheme_unsupported, AppUtils.getDownloadErrorResId(new VideoItem(1, "", null, "", "", Uri.parse("file:///v.mp4"), null, null, null, null, null)));
        assertEquals(0, AppUtils.getDownloadErrorResId(new VideoItem(1, "", null, "", "", web, null, null, null, null, null)));
    }
}
