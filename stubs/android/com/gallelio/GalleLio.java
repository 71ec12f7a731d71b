package com.gallelio;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the EPUB reader library (a renderer, which can't be had here): it takes the reader
 * settings and opens the book in ReaderActivity, which shows the book's title and text.
 */
public class GalleLio {

    private static final GalleLio INSTANCE = new GalleLio();

    private Config config;

    public static GalleLio get() {
        return INSTANCE;
    }

    public GalleLio setConfig(Config config, boolean overrideSaved) {
        this.config = config;
        return this;
    }

    public GalleLio openBook(String path) {
        Context context = application();
        context.startActivity(new Intent(context, ReaderActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ReaderActivity.EXTRA_PATH, path)
                .putExtra(ReaderActivity.EXTRA_DIRECTION, String.valueOf(config.getAllowedDirection())));
        return this;
    }

    /** The app's context, which the library finds for itself, as the real one does. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to open the book in", e);
        }
    }
}
