/*
 * Returns Glide's request manager for an activity or a context, cast to AppRequestManager; the
 * cast throws ClassCastException unless Glide is set up to create that subclass.
 */
package com.calleto.Util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static AppRequestManager withActivity(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager withContext(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
