package app.data.model;

/**
 * The type of the shared field ApiUrls.item; nothing reads or sets it.
 */
public class Item {
}
