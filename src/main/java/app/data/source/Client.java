package app.data.source;

/**
 * The type of the shared field ApiUrls.glideClient; nothing reads or sets it.
 */
public class Client {
}
