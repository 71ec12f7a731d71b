/*
 * Robolectric tests drive the sign-in, registration, password-reminder and profile screens against
 * a Backend started before each test. They check the outcome in the "login" shared preferences,
 * the local user table, toasts, dialogs and the next started screen. The replies arrive
 * asynchronously, so most tests call Wait.until on a preference, toast, dialog or finishing flag
 * before asserting. The backend data the tests rely on includes an account with profile id "1" in
 * zone Abuja and a zone list of six entries.
 */
package com.calleto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calleto.R;
import com.calleto.Util.AppUtils;
import com.calleto.Screen;
import com.calleto.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.db.DatabaseHelper;
import backend.Backend;
import cn.refactor.library.SmoothCheckBox;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Most assertions read the session from this preferences file; registerThenSignIn hides it
     * behind a local variable of the same name.
     */
    private final SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen built afterwards talks to a started Backend.
        Backend.start();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /**
     * Builds a fresh, resumed LoginActivity, types both fields and clicks the button. The activity
     * is returned so the caller can read field errors or the screen it started.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editText_email_login_activity, email);
        type(activity, R.id.editText_password_login_activity, password);
        activity.findViewById(R.id.button_login_activity).performClick();
        return activity;
    }

    /**
     * The reset clears any earlier toast, so the condition only matches a toast shown after this
     * call starts. The text that ended the wait is returned.
     */
    private static String toastAfter(String what) throws InterruptedException {
        ShadowToast.reset();
        Wait.until(what, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInStoresTheSessionAndOpensMainWithTheName() throws Exception {
        LoginActivity activity = signIn("grace@example.org", "grace123");
        // The session flag is the sign that the reply has been handled; assertions before it would
        // race the request.
        Wait.until("the main screen", () -> login.getBoolean("pref_login", false));
        assertEquals(MainActivity.class.getName(), Screen.next(activity));
        assertTrue(login.getBoolean("pref_login", false));
        assertEquals("1", login.getString("profileId", null));
        assertEquals("grace@example.org", login.getString("userEmail", null));
        // The session stores subscription_status as an empty string, not as a missing key.
        assertEquals("", login.getString("subscription_status", null));
        assertEquals("Abuja", AppUtils.getStoredOrDefault(context, "KEY_ZONE_NAME", null));
        // Exactly one local row for the email means the sign-in wrote the user once.
        assertEquals(1, new DatabaseHelper(context).getUserByEmail("grace@example.org").getCount());

        // A new MainActivity reads the stored session; its navigation header shows the account's
        // display name.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Grace Reader", ((TextView) home.findViewById(R.id.textView_subName_nav)).getText().toString());
    }

    @Test
    public void aSignInOpensMainAsANewTaskAndKeepsThePasswordOutOfAddressesAndOffTheDevice() throws Exception {
        LoginActivity activity = signIn("grace@example.org", "grace123");
        Wait.until("the main screen", () -> login.getBoolean("pref_login", false));
        // Started intents without a component are skipped until the explicit one is reached, which
        // is the main screen.
        Intent main = shadowOf(activity).getNextStartedActivity();
        while (main.getComponent() == null) {
            main = shadowOf(activity).getNextStartedActivity();
        }
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the sign-in screen is no longer in
        // the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Neither the "login" nor the "mypref" preferences may hold the password as any value.
        for (SharedPreferences prefs : new SharedPreferences[]{login, context.getSharedPreferences("mypref", Context.MODE_PRIVATE)}) {
            assertFalse(prefs.getAll().containsValue("grace123"));
        }
        android.database.Cursor row = new DatabaseHelper(context).getUserByEmail("grace@example.org");
        row.moveToFirst();
        // The local user row keeps an empty password column.
        assertEquals("", row.getString(row.getColumnIndexOrThrow("password")));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_name_register, "Noah New");
        type(register, R.id.editText_email_register, "noah@example.org");
        type(register, R.id.editText_password_register, "noah2026");
        register.findViewById(R.id.button_register).performClick();
        Wait.until("the registration", register::isFinishing);
        // The recorded Backend addresses, taken as text, must not contain either password, for
        // both the sign-in and the registration request.
        assertFalse(Backend.addresses.toString().contains("grace123"));
        assertFalse(Backend.addresses.toString().contains("noah2026"));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws InterruptedException {
        LoginActivity activity = signIn("grace@example.org", "wrong1");
        // The latest dialog must be showing and contain the response-title view; another dialog
        // shown first does not end the wait.
        Wait.until("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_response_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Login Failed", ((TextView) dialog.findViewById(R.id.txt_response_title)).getText().toString());
        assertFalse(login.getBoolean("pref_login", false));
        // A failed sign-in starts no screen and leaves the session flag unset.
        assertNull(Screen.next(activity));
    }

    @Test
    public void theFormChecksItsFieldsBeforeSending() {
        // No waiting is needed here: each field error is set during the click, before any request.
        // The cases are a malformed email, an empty password, and a password with a character
        // other than letters and digits.
        LoginActivity activity = signIn("not-an-email", "abc");
        assertEquals(context.getString(R.string.please_enter_email), error(activity, R.id.editText_email_login_activity).toString());
        activity = signIn("grace@example.org", "");
        assertEquals(context.getString(R.string.please_enter_password), error(activity, R.id.editText_password_login_activity).toString());
        activity = signIn("grace@example.org", "grace#123");
        assertEquals("Only Numbers and Letters allowed", error(activity, R.id.editText_password_login_activity).toString());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline, so the click only shows the connection
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn("grace@example.org", "grace123");
        assertEquals(context.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(login.getBoolean("pref_login", false));
    }

    @Test
    public void rememberMeFillsTheNextSignInsEmail() {
        // Ticking the box is enough for the next LoginActivity to fill in the email, even without
        // a sign-in; the password is never filled in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editText_email_login_activity, "grace@example.org");
        type(activity, R.id.editText_password_login_activity, "grace123");
        ((SmoothCheckBox) activity.findViewById(R.id.checkbox_login_activity)).setChecked(true);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("grace@example.org", ((EditText) next.findViewById(R.id.editText_email_login_activity)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.editText_password_login_activity)).getText().toString());

        ((SmoothCheckBox) next.findViewById(R.id.checkbox_login_activity)).setChecked(false);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.editText_email_login_activity)).getText().toString());
    }

    @Test
    public void aSignInWithTheRememberBoxLeftEmptyIsNotRemembered() throws Exception {
        // The box is never ticked here, so even a successful sign-in leaves no email for the next
        // screen.
        signIn("grace@example.org", "grace123");
        Wait.until("the sign-in", () -> login.getBoolean("pref_login", false));
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.editText_email_login_activity)).getText().toString());
    }

    @Test
    public void registerThenSignInWithTheNewAccount() throws Exception {
        // This local variable hides the preferences field; the last line of the test reaches the
        // field through this.login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textView_signup_login).performClick();
        assertEquals(RegisterActivity.class.getName(), Screen.next(login));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_name_register, "Noah New");
        type(register, R.id.editText_email_register, "noah@example.org");
        type(register, R.id.editText_password_register, "noah2026");
        register.findViewById(R.id.button_register).performClick();
        // Success shows the toast and then finishes the activity, so the finishing check comes
        // after the toast arrives.
        assertEquals("Your account has been created", toastAfter("the registration"));
        assertTrue(register.isFinishing());

        signIn("noah@example.org", "noah2026");
        // The new account is known once its name arrives in the session preferences.
        Wait.until("the sign-in", () -> "Noah New".equals(this.login.getString("userName", null)));
    }

    @Test
    public void registerRefusesAnEmptyFieldAndAKnownEmail() throws Exception {
        // The name is left empty, so the click sets an error on the name field before any request
        // is made.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_email_register, "x@example.org");
        type(register, R.id.editText_password_register, "pw");
        register.findViewById(R.id.button_register).performClick();
        assertEquals(context.getString(R.string.please_enter_name), error(register, R.id.editText_name_register).toString());

        type(register, R.id.editText_name_register, "Grace Again");
        type(register, R.id.editText_email_register, "grace@example.org");
        // A known email gets past local checks, but the backend refuses it: a toast appears and
        // the screen stays open.
        register.findViewById(R.id.button_register).performClick();
        assertEquals("An account already uses grace@example.org", toastAfter("the refusal"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordReminderSaysWhetherTheEmailIsKnown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link opens the reminder screen, which is then built on its own, because Robolectric
        // does not launch started intents.
        login.findViewById(R.id.textView_forget_password_login).performClick();
        assertEquals(ForgotPassWordActivity.class.getName(), Screen.next(login));
        ForgotPassWordActivity forgot = Robolectric.buildActivity(ForgotPassWordActivity.class).setup().get();
        // An unknown email and the seeded email each produce their own toast.
        type(forgot, R.id.editText_email_forgot, "nobody@example.org");
        forgot.findViewById(R.id.button_send_forgot).performClick();
        assertEquals("No account uses nobody@example.org", toastAfter("the unknown email"));
        type(forgot, R.id.editText_email_forgot, "grace@example.org");
        forgot.findViewById(R.id.button_send_forgot).performClick();
        assertEquals("Your password has been sent to grace@example.org", toastAfter("the known email"));
    }

    /**
     * Commits a session straight into the preferences instead of signing in; commit() is
     * synchronous, so the profile reads the session at creation. The wait ends once the name field
     * is filled, which marks the profile as loaded.
     */
    private ProfileActivity profileOf(String email) throws InterruptedException {
        login.edit().putBoolean("pref_login", true).putString("userEmail", email).putString("profileId", "1").commit();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Wait.until("the profile", () -> !((TextView) profile.findViewById(R.id.textView_name_profile)).getText().toString().isEmpty());
        return profile;
    }

    @Test
    public void profileShowsTheAccountAndChangesTheZone() throws Exception {
        ProfileActivity profile = profileOf("grace@example.org");
        assertEquals("grace@example.org", ((TextView) profile.findViewById(R.id.textView_email_profile)).getText().toString());
        assertEquals("Abuja", ((TextView) profile.findViewById(R.id.txt_zone)).getText().toString());
        Spinner zones = profile.findViewById(R.id.textFieldZone);
        // Six zones are offered; position 5 is London, as the next lines show.
        assertEquals(6, zones.getAdapter().getCount());

        // Changing the selection sends the zone update; success shows a toast, updates the label
        // and stores the zone id.
        zones.setSelection(5);
        assertEquals(context.getString(R.string.zone_updated_successfully), toastAfter("the zone change"));
        assertEquals("London", ((TextView) profile.findViewById(R.id.txt_zone)).getText().toString());
        assertEquals("5", AppUtils.getStoredOrDefault(context, "KEY_ZONE_ID", null));
        // A freshly opened profile still shows London, so the change outlasts the screen that made
        // it.
        assertEquals("London", ((TextView) profileOf("grace@example.org").findViewById(R.id.txt_zone)).getText().toString());
    }

    @Test
    public void aRefusedZoneChangeShowsTheErrorToast() throws Exception {
        // Only an unknown email is stored, with no profileId, so the zone update is refused.
        login.edit().putString("userEmail", "nobody@example.org").commit();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((Spinner) profile.findViewById(R.id.textFieldZone)).setSelection(1);
        // Only the end of the toast is fixed; its beginning may vary.
        assertTrue(toastAfter("the refusal").endsWith(context.getString(R.string.unexpected_network_error)));
    }

    @Test
    public void editProfileSavesAndTheProfileShowsIt() throws Exception {
        ProfileActivity profile = profileOf("grace@example.org");
        // The edit menu item starts the editor with the current name as the extra "name"; the same
        // intent is then used to build the editor.
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals("Grace Reader", edit.getStringExtra("name"));
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        type(editor, R.id.editText_name_edit_profile, "Grace Editor");
        editor.findViewById(R.id.button_save_edit_profile).performClick();
        // After saving, the editor finishes and starts the profile screen, whose next load shows
        // the new name.
        Wait.until("the save", editor::isFinishing);
        assertEquals(ProfileActivity.class.getName(), Screen.next(editor));
        assertEquals("Grace Editor", ((TextView) profileOf("grace@example.org").findViewById(R.id.textView_name_profile)).getText().toString());
    }
}
