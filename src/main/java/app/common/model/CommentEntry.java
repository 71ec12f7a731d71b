/*
 * A mutable holder of a video comment, filled one field at a time by setters. This class itself
 * exposes no getters.
 */
package app.common.model;

/**
 * A viewer's comment on a video.
 */
public class CommentEntry {

    private String authorName, authorCountry, commentText, authorPhoto;

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorCountry(String authorCountry) {
        this.authorCountry = authorCountry;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }
}
