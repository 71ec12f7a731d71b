package com.gallelio.util;

import android.content.Context;

import com.gallelio.Config;

/**
 * Stand-in for the EPUB reader's helpers: the reader settings saved by an earlier reading; this
 * stand-in saves none, so there are none.
 */
public class AppUtil {

    public static Config getSavedConfig(Context context) {
        return null;
    }
}
