package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer's page change callback. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
