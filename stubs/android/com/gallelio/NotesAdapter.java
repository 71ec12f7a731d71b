package com.gallelio;

/**
 * Stand-in for the reader's notes list adapter; the notes editor only declares a field of it.
 */
public class NotesAdapter {
}
