package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer's page error callback. */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable error);
}
