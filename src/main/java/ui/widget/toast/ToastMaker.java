/*
 * Passes its arguments straight to Toast.makeText; callers must still call show() themselves.
 */
package ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's short messages.
 */
public class ToastMaker {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
