package com.gallelio.ColorPicker;

/**
 * Stand-in for the reader's colour picker dialog; the notes editor only declares a field of it.
 */
public class ColorPickerDialog {
}
