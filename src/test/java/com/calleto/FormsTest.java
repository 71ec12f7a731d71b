/*
 * Robolectric tests that drive the app's form screens against the local backend started before
 * every test, with a signed-in user stored in the "login" preferences. The private send helper
 * runs the shared testimony, prayer and support flow: it checks that an empty message is refused
 * without reaching the backend, then that a written message is stored with the signed-in email.
 * Other tests follow giving into the payment page, the subscription status, the update prompt, the
 * about and privacy pages and the QR scanner. Screens are built with
 * Robolectric.buildActivity(...).setup(), and tests read started intents, toasts and menus through
 * Robolectric shadows.
 */
package com.calleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calleto.Activity.AboutUsActivity;
import com.calleto.Activity.MainActivity;
import com.calleto.Activity.NewTestimonyActivity;
import com.calleto.Activity.PrayerRequestActivity;
import com.calleto.Activity.PreRaveActivity;
import com.calleto.Activity.PrivacyPolicyActivity;
import com.calleto.Activity.RaveActivity;
import com.calleto.Activity.ScannerActivity;
import com.calleto.Activity.SubscriptionActivity;
import com.calleto.Activity.SupportActivity;
import com.calleto.Activity.UpdateActivity;
import com.calleto.Util.ApiUrls;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;
import core.data.config.ReaderConfig;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * The application context whose "login" preferences the screens read; the tests write to the
     * same store, so a screen sees whatever setUp or a test put there.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Backend.start is called before every test; these tests ignore its return value and only
        // read Backend.records afterwards.
        Backend.start();
        // commit() writes synchronously, so the name and email are in place before any activity is
        // built and reads them.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Ada").putString("userEmail", "ada@example.org").commit();
    }

    /** Sends a message form: empty first (refused on the spot), then written. */
    private Map<String, String> send(Activity form, int field, String kind, String key) throws InterruptedException {
        // The name field is filled from the "userName" preference seeded in setUp, so it reads
        // "Ada".
        assertEquals("Ada", ((EditText) form.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        form.findViewById(R.id.btn_testimony).performClick();
        // An empty message is refused on the screen itself: the field gets an error and no list is
        // created under kind.
        assertTrue(((EditText) form.findViewById(field)).getError() != null);
        assertNull(Backend.records.get(kind));

        ((EditText) form.findViewById(field)).setText("Thanks & praise: #1 word, 100% true");
        form.findViewById(R.id.btn_testimony).performClick();
        // The answer comes back asynchronously, so the test waits for the success message to
        // become visible before reading the toast.
        Wait.until("the answer", () -> form.findViewById(R.id.success_msg).getVisibility() == View.VISIBLE);
        assertEquals("Received, thank you", ShadowToast.getTextOfLatestToast());
        // A successful send clears the message field.
        assertEquals("", ((EditText) form.findViewById(field)).getText().toString());
        // get(0) reads the first stored record, because the empty attempt above stored none.
        Map<String, String> kept = Backend.records.get(kind).get(0);
        assertEquals("ada@example.org", kept.get("email"));
        assertEquals("Thanks & praise: #1 word, 100% true", kept.get(key));
        return kept;
    }

    @Test
    public void testimonyIsSentWithTheSignedInEmail() throws Exception {
        send(Robolectric.buildActivity(NewTestimonyActivity.class).setup().get(), R.id.edt_testimony, "testimonies", "testimony");
    }

    @Test
    public void prayerRequestIsSentByButtonAndBySaveMenu() throws Exception {
        PrayerRequestActivity prayer = Robolectric.buildActivity(PrayerRequestActivity.class).setup().get();
        // Besides the message, a prayer request carries a device_date of the form yyyy-MM-dd, such
        // as 2024-03-07 in shape.
        assertTrue(send(prayer, R.id.edt_testimony, "prayer_requests", "prayer_request").get("device_date").matches("\\d{4}-\\d\\d-\\d\\d"));
        ((EditText) prayer.findViewById(R.id.edt_testimony)).setText("For my family");
        // The save menu item sends the current text a second time, so the list under
        // prayer_requests grows to two records.
        shadowOf(prayer).clickMenuItem(R.id.action_save);
        Wait.until("the second request", () -> Backend.records.get("prayer_requests").size() == 2);
    }

    @Test
    public void supportInquiryIsSent() throws Exception {
        send(Robolectric.buildActivity(SupportActivity.class).setup().get(), R.id.edt_support, "support", "msg");
    }

    @Test
    public void aRefusedFormShowsTheAnswersMessage() throws Exception {
        // An empty "userEmail" makes the backend refuse the message; the test checks that the
        // screen shows the backend's refusal text as a toast.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userEmail", "").commit();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ((EditText) support.findViewById(R.id.edt_support)).setText("Help");
        support.findViewById(R.id.btn_testimony).performClick();
        Wait.until("the refusal", () -> "Please sign in and write your message".equals(ShadowToast.getTextOfLatestToast()));
        // A refused message leaves the success message hidden.
        assertEquals(View.GONE, support.findViewById(R.id.success_msg).getVisibility());
    }

    @Test
    public void givingChecksTheAmountAndOpensThePaymentPageUnpaid() {
        // The extras give the plan values that PreRaveActivity expects; only "cur" is checked
        // again, on the intent it starts.
        Intent plan = new Intent(context, PreRaveActivity.class).putExtra("mnt", "5").putExtra("yr", "50").putExtra("threemonth", "14")
                .putExtra("cur", "USD").putExtra("country", "NG");
        PreRaveActivity give = Robolectric.buildActivity(PreRaveActivity.class, plan).setup().get();
        ((EditText) give.findViewById(R.id.edt_amount)).setText("ten");
        // "ten" is not a number, so the click shows please_enter_valid_amount and starts nothing;
        // Screen.next yields null here.
        give.findViewById(R.id.btn_prem_1).performClick();
        assertEquals(context.getString(R.string.please_enter_valid_amount), ShadowToast.getTextOfLatestToast());
        assertNull(Screen.next(give));

        ((EditText) give.findViewById(R.id.edt_amount)).setText("10");
        give.findViewById(R.id.btn_prem_1).performClick();
        // A numeric amount starts RaveActivity with the amount and currency as extras and a url
        // built from the calleto.backend system property, subscription/mobile.php and the
        // signed-in email.
        Intent pay = shadowOf(give).getNextStartedActivity();
        assertEquals(RaveActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("10", pay.getStringExtra("AMOUNT"));
        assertEquals("USD", pay.getStringExtra("cur"));
        assertTrue(pay.getStringExtra("url").startsWith(System.getProperty("calleto.backend") + "subscription/mobile.php?email=ada@example.org"));

        RaveActivity checkout = Robolectric.buildActivity(RaveActivity.class, pay).setup().get();
        // The checkout page loads the url it was given into the WebView found in its decor view.
        assertEquals(pay.getStringExtra("url"), shadowOf(findWebView(checkout.getWindow().getDecorView())).getLastLoadedUrl());
        assertEquals(context.getString(R.string.payment_unpaid), checkout.getTitle().toString());
        // With no payment completed, the checkout shows payment_unpaid as its title and its result
        // stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
    }

    /**
     * Depth-first search of a view tree that returns the first WebView met, or null when there is
     * none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups,
        // so leaves return null at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void subscriptionStaysUnpaidAndOffersGiving() throws Exception {
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The subscribe button is enabled only once the status has been fetched, so the test waits
        // for it.
        Wait.until("the status", () -> subscription.findViewById(R.id.button_subscribe).isEnabled());
        // The fetched status is stored in the "login" preferences as "inactive".
        assertEquals("inactive", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("subscription_status", null));
        subscription.findViewById(R.id.button_subscribe).performClick();
        Intent give = shadowOf(subscription).getNextStartedActivity();
        assertEquals(PreRaveActivity.class.getName(), give.getComponent().getClassName());
        // Tapping subscribe on an inactive account opens the giving screen with "mnt" set to "5".
        assertEquals("5", give.getStringExtra("mnt"));
    }

    @Test
    public void forcedUpdateHidesNotNowAndUpdateFallsBackToTheWeb() {
        Intent forced = new Intent(context, UpdateActivity.class).putExtra("UPDATE_TYPE", "forced").putExtra("UPDATE_TITLE", "New version")
                .putExtra("UPDATE_CONTENT", "Please update");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, forced).setup().get();
        // A "forced" update hides the not-now button, so the prompt cannot be dismissed.
        assertEquals(View.GONE, update.findViewById(R.id.btn_notnow).getVisibility());
        assertEquals("New version", ((android.widget.TextView) update.findViewById(R.id.pg_title)).getText().toString());
        // With activity checking on, starting an intent that no activity resolves throws; only a
        // browser is registered for the Play Store web address, so the asserted started intent
        // must carry that address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.calleto")), browser);
        update.findViewById(R.id.btn_updatenow).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.calleto", shadowOf(update).getNextStartedActivity().getDataString());

        // The same extras with UPDATE_TYPE "optional" show not-now, and tapping it finishes the
        // screen.
        UpdateActivity optional = Robolectric.buildActivity(UpdateActivity.class, new Intent(forced).putExtra("UPDATE_TYPE", "optional")).setup().get();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btn_notnow).getVisibility());
        optional.findViewById(R.id.btn_notnow).performClick();
        assertTrue(optional.isFinishing());
    }

    @Test
    public void aboutAndPrivacyShowTheirTextsAndGoBack() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(context.getString(R.string.about_app), ((android.widget.TextView) about.findViewById(R.id.textView_app_description_about_us)).getText().toString());
        // Up navigation finishes both pages.
        about.onSupportNavigateUp();
        assertTrue(about.isFinishing());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertFalse(((android.widget.TextView) privacy.findViewById(R.id.textview_privacy_policy)).getText().toString().isEmpty());
        privacy.onSupportNavigateUp();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void aboutAndPrivacyOpenWithAReaderConfigurationLoaded() {
        // folioConfig is a static field that outlives this test, so the finally block resets it to
        // null for the tests that follow.
        ApiUrls.folioConfig = new ReaderConfig();
        try {
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            // With a ReaderConfig loaded, the about page still shows the version text "3.0.0" and
            // the privacy page shows privacy_policy_text.
            assertEquals("3.0.0", ((android.widget.TextView) about.findViewById(R.id.textView_app_version_about_us)).getText().toString());
            PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
            assertEquals(context.getString(R.string.privacy_policy_text), ((android.widget.TextView) privacy.findViewById(R.id.textview_privacy_policy)).getText().toString());
        } finally {
            ApiUrls.folioConfig = null;
        }
    }

    @Test
    public void scannerAsksForTheCameraTogglesAndOpensWhatItReads() {
        ScannerActivity asking = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Without the camera permission, building the scanner requests CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, a newly built scanner shows its menu instead of asking
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        android.view.MenuItem flash = shadowOf(scanner).getOptionsMenu().findItem(R.id.menu_flash);
        android.view.MenuItem focus = shadowOf(scanner).getOptionsMenu().findItem(R.id.menu_auto_focus);
        // Each toggle changes its item title: flash goes from flash_off to flash_on, auto focus
        // from auto_focus_on to auto_focus_off.
        assertEquals(context.getString(R.string.flash_off), flash.getTitle().toString());
        scanner.onOptionsItemSelected(flash);
        assertEquals(context.getString(R.string.flash_on), flash.getTitle().toString());
        assertEquals(context.getString(R.string.auto_focus_on), focus.getTitle().toString());
        scanner.onOptionsItemSelected(focus);
        assertEquals(context.getString(R.string.auto_focus_off), focus.getTitle().toString());

        // A scanned web address is opened with an ACTION_VIEW intent carrying that address.
        scanner.handleResult(new Result("https://calleto.example/scan", null, null, BarcodeFormat.QR_CODE));
        Intent open = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://calleto.example/scan", open.getDataString());

        // The home item starts MainActivity and finishes the scanner.
        shadowOf(scanner).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), Screen.next(scanner));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aCodeNoAppOpensIsShownAsText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Activity checking is on and nothing is registered for a view of plain text, so the
        // scanner shows the text "Psalm 23" as a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        scanner.handleResult(new Result("Psalm 23", null, null, BarcodeFormat.QR_CODE));
        assertEquals("Psalm 23", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCameraIsNotAskedForAgainOnReturn() {
        org.robolectric.android.controller.ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        // The request object made when the screen was first built, kept so it can be compared by
        // identity after the screen resumes.
        Object asked = shadowOf(controller.get()).getLastRequestedPermission();
        // The camera is refused through the permission callback, here with request code 1.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // The same object is still the last request after pause and resume, so no new request was
        // made on return.
        assertTrue(asked == shadowOf(controller.get()).getLastRequestedPermission());
    }
}
