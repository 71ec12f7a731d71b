package com.gallelio.util;

import com.gallelio.model.HighLight;

/**
 * Stand-in for the EPUB reader's highlight callback.
 */
public interface OnHighlightListener {

    void onHighlight(HighLight highlight, HighLight.HighLightAction type);
}
