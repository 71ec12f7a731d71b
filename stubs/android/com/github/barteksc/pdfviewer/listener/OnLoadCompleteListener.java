package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer's loaded callback. */
public interface OnLoadCompleteListener {
    void loadComplete(int pageCount);
}
