package app.data.source;

/**
 * The type of the shared field ApiUrls.client; nothing reads or sets it.
 */
public class Client {
}
