/*
 * Checks that the splash screen starts nothing when it opens, then after SHOW_MILLIS of looper
 * time starts MainActivity with the same "action" extra and finishes itself.
 */
package com.calleto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void handsTheActionOnToMainAfterShowing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("action", "video");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Nothing has been started before the looper's clock moves, so the hand-off is delayed
        // rather than done during creation.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Moving the main looper's clock forward by SHOW_MILLIS runs work posted with that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.SHOW_MILLIS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.calleto.Activity.MainActivity", next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("action"));
        assertTrue(splash.isFinishing());
    }
}
