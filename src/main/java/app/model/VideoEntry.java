package app.model;

/**
 * An entry of a video list.
 */
public abstract class VideoEntry {

    public final String title;

    /**
     * The only state shared by all entries; subclasses set it once through this constructor.
     */
    protected VideoEntry(String title) {
        this.title = title;
    }
}
