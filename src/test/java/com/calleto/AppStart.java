/*
 * Walks the app from its launch screen the way a user would and prints each screen it reaches.
 * follow() builds each activity from the intent the previous one started, lets time pass with
 * settle(), prints the visible texts with show(), and on a screen that has both next and
 * get-started buttons presses next until get-started shows, then taps it. A walk stops when a
 * screen starts nothing, starts an implicit intent or names a class that cannot be loaded. start()
 * walks twice from LaunchActivity, so the second walk sees whatever the first left in preferences
 * and storage.
 */
package com.calleto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calleto.Activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/**
 * The start command (see README): starts the backend stand-in, launches the app as its launcher
 * does, taps through the screens a user meets and prints for each the activity and the texts it
 * shows. It launches twice: a first run, then a later one. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + Backend.start());
        System.out.println("== first launch");
        follow(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        System.out.println("== next launch");
        follow(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    private void follow(Intent intent) {
        while (intent != null) {
            // An intent with no component is implicit; no activity can be built from it, so the
            // walk ends here.
            if (intent.getComponent() == null) {
                System.out.println("-> " + intent.getAction() + " (handled by the system)");
                return;
            }
            Class<? extends Activity> screen;
            try {
                // The class is loaded by name from the intent; if it cannot be loaded, the walk
                // ends after printing the intent's extras.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("-> " + intent.getComponent().getClassName() + " (not in this build yet), extras " + extras(intent));
                return;
            }
            // Each screen is built with the intent that started it, so its extras reach it.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            show(activity);
            View next = activity.findViewById(R.id.btn_next);
            View getStarted = activity.findViewById(R.id.btn_get_started);
            // Only a screen with both buttons, such as the onboarding pager, is stepped through;
            // every other screen is left to whatever it starts by itself.
            if (next != null && getStarted != null) {
                while (!getStarted.isShown()) {
                    next.performClick();
                    settle();
                    show(activity);
                }
                System.out.println("   tap: " + ((TextView) getStarted).getText());
                getStarted.performClick();
            }
            // The next screen is whatever this one started; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets two seconds pass, with time for the backend's answers to arrive. */
    private static void settle() {
        // Each step sleeps 100 ms of real time, giving background threads time to finish their
        // requests, then moves the looper 200 ms so their posted results run. Ten steps move the
        // looper 2 s in all.
        for (int step = 0; step < 10; step++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void show(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Drawing a frame lets scrolling views (the onboarding pager) finish their scroll.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        // A screen that already called finish() is marked as finishing.
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + (activity.isFinishing() ? " (finishing)" : ""));
        texts(window);
    }

    private static void texts(View view) {
        // Skips views that are not shown or have no visible area, together with all of their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextView subclasses such as buttons are printed too, labelled by their own simple class
        // name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Formats the extras as {key=value, ...}; a null bundle gives {}.
     */
    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder("{");
        for (String key : extras == null ? java.util.Collections.<String>emptySet() : extras.keySet()) {
            // The comma is added only once the text holds more than the opening brace.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
        }
        return text.append('}').toString();
    }
}
