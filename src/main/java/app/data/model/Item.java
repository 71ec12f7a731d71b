package app.data.model;

/**
 * The type of the shared field ApiUrls.galleLio; nothing reads or sets it.
 */
public class Item {
}
