package com.gallelio.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the EPUB reader's reading position: the book and the place in it, read from JSON.
 */
public class ReadLocator {

    private final JSONObject json;

    private ReadLocator(JSONObject json) {
        this.json = json;
    }

    /** The position that the JSON text holds, or null when the text is no JSON object. */
    public static ReadLocator fromJson(String text) {
        try {
            return new ReadLocator(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }
}
