package com.gallelio;

import android.util.Log;

/**
 * Stand-in for the EPUB reader library (a renderer, which can't be had here): it takes the reader
 * settings and the book to open, and logs the book it was asked to open.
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
        Log.i("GalleLio", "open " + path + " (" + config.getAllowedDirection() + ")");
        return this;
    }
}
