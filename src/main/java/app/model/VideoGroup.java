package app.model;

import app.adapter.VideoAdapter;

/**
 * A group of videos under its heading, with the adapter that lists them.
 */
public class VideoGroup {

    private final SectionHeader header;
    private final VideoAdapter videosAdapter;

    /**
     * The adapter is held by reference, so changes made to it show wherever this group is listed.
     */
    public VideoGroup(SectionHeader header, VideoAdapter videosAdapter) {
        this.header = header;
        this.videosAdapter = videosAdapter;
    }

    public SectionHeader getHeader() {
        return header;
    }

    public VideoAdapter getVideosAdapter() {
        return videosAdapter;
    }
}
