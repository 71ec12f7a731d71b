package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Stand-in for the PDF viewer's page scroll handle; the stand-in viewer does not scroll.
 */
public class DefaultScrollHandle {

    /**
     * The context is unused here; in the library the handle is a view shown beside the pages.
     */
    public DefaultScrollHandle(Context context) {
    }
}
