/*
 * Holds a video group's title and description as final strings, set once by the constructor and
 * read through getters.
 */
package app.model;

/**
 * The heading of a group of videos.
 */
public class SectionHeader {

    private final String title;
    private final String description;

    public SectionHeader(int id, String title, String thumbnail, int count, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
