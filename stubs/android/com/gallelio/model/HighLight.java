package com.gallelio.model;

/**
 * Stand-in for the EPUB reader's highlight of a passage.
 */
public interface HighLight {

    enum HighLightAction {
        NEW, DELETE, MODIFY
    }
}
