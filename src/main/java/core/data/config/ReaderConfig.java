package core.data.config;

/**
 * The reader's settings as the about and privacy screens would show them; ApiUrls.folioConfig
 * holds one when a reader configuration has been loaded.
 */
public class ReaderConfig {

    public void load() {
    }

    public void a() {
    }
}
