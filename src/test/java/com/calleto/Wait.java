/*
 * Blocks a test until a condition holds by idling Robolectric's paused main looper, so work posted
 * from background threads runs.
 */
package com.calleto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until the app's background answers (HTTP, threads) have landed. */
public final class Wait {

    private Wait() {
    }

    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds; each round idles the looper and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check let a condition met at the deadline still pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }
}
