/*
 * Robolectric tests for the launch routing. Every launch finishes LaunchActivity at once, and the
 * helper returns the single screen it started. The screen is onboarding on a first launch with
 * network, the internet screen when offline, and the splash screen once the greeting preference
 * marks the greeting as seen. The internet screen's buttons are checked as well: retry relaunches,
 * cancel only closes.
 */
package com.calleto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.calleto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fails unless the launch screen has finished itself; returns the next intent it started.
     */
    private Intent launch(Intent intent) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOnlineOpensOnboarding() {
        Intent next = launch(new Intent(context, LaunchActivity.class));
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchOfflineOpensInternetScreenWhoseTryAgainRelaunches() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the device look offline for the launch check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent next = launch(new Intent(context, LaunchActivity.class));
        assertEquals(InternetActivity.class.getName(), next.getComponent().getClassName());

        InternetActivity internet = Robolectric.buildActivity(InternetActivity.class, next).setup().get();
        // Try again starts LaunchActivity once more and closes the internet screen, so routing
        // runs afresh.
        internet.findViewById(R.id.btn_tryagain).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(internet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(internet.isFinishing());
    }

    @Test
    public void internetScreenCancelCloses() {
        InternetActivity internet = Robolectric.buildActivity(InternetActivity.class).setup().get();
        internet.findViewById(R.id.btn_cancelnow).performClick();
        assertTrue(internet.isFinishing());
        // Cancel finishes without starting any screen, so no intent is queued.
        assertEquals(null, shadowOf(internet).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensSplashWithTheClickAction() {
        // have_not_seen set to false in "greet_once_13" marks the launch as not the first, which
        // routes to the splash screen.
        context.getSharedPreferences("greet_once_13", Context.MODE_PRIVATE).edit().putBoolean("have_not_seen", false).commit();
        // The incoming extra click_action is passed on to the splash screen under the key
        // "action".
        Intent next = launch(new Intent(context, LaunchActivity.class).putExtra("click_action", "video"));
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("action"));
    }
}
