package i.a.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled toast library (not served): b() shows an error, d() a notice, as plain
 * toasts marked with their kind.
 */
public class d {

    public static Toast b(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, "\u2716 " + message, duration);
    }

    public static Toast d(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, "\u2139 " + message, duration);
    }
}
