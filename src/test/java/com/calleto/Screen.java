package com.calleto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** What a screen shows and starts, as the tests read it. */
public final class Screen {

    /**
     * Static helpers only.
     */
    private Screen() {
    }

    /** The class of the next screen the activity started, leaving system requests (permissions, choosers) aside. */
    public static String next(Activity activity) {
        // Each call consumes started intents; ones without a component are dropped. Returns null
        // once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list once the main looper has run; -1 before it has an adapter. */
    public static int rows(View root, int id) {
        // Adapters set by posted work only count after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = root.findViewById(id);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
