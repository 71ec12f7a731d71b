package app.ebook.model;

/**
 * A downloaded book: its cover and file on the device.
 */
public class Book {

    private final String id, title, coverPath, author, bookPath;

    public Book(String id, String title, String coverPath, String author, String bookPath) {
        this.id = id;
        this.title = title;
        this.coverPath = coverPath;
        this.author = author;
        this.bookPath = bookPath;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookPath() {
        return bookPath;
    }

    /** The name of the book's file, without its folder. */
    public String getFileName() {
        // Keeps only the last path part, e.g. "/books/a/b.epub" gives "b.epub". A null bookPath
        // throws NullPointerException.
        return new java.io.File(bookPath).getName();
    }
}
