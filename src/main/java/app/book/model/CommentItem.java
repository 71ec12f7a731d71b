/*
 * An immutable holder of one book comment; the date is kept as unparsed text.
 */
package app.book.model;

/**
 * A reader's comment on a book.
 */
public class CommentItem {

    /**
     * Final fields, set once by the constructor.
     */
    private final String bookId, userName, comment, date;

    public CommentItem(String bookId, String userName, String comment, String date) {
        this.bookId = bookId;
        this.userName = userName;
        this.comment = comment;
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
