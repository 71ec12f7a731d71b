/*
 * A plain holder of a book's text fields and two lists. Each constructor fills a different subset
 * for its source, and the fields it skips stay null. BookStore.addFavourite writes the favourite
 * fields, and getFavoriteBooks rebuilds them through the 11-argument constructor. The detail
 * constructor chains to the related-book one and adds the rest.
 */
package app.book.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the store, as its lists, its detail page and the favourites hold it.
 */
public class BookItem {

    /**
     * All values are strings, including rating, ratingCount and views. Examples of what stays
     * null: the related-book constructor leaves authorId, categoryId, url and bgImage null, and
     * the favourite constructor leaves ratingCount and bgImage null.
     */
    private String id, title, image, bgImage, author, authorId, categoryId, description, url, ratingCount, rating, type, views;
    /**
     * Both lists start empty, so the favourite and related-book constructors return empty lists
     * rather than null. The detail constructor replaces them with whatever lists it is given.
     */
    private List<BookItem> relatedBooks = new ArrayList<>();
    private List<CommentItem> comments = new ArrayList<>();

    /** A favourite, as the favourites store keeps it. */
    public BookItem(String id, String title, String image, String author, String authorId, String categoryId,
                    String description, String url, String rating, String type, String views) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.author = author;
        this.authorId = authorId;
        this.categoryId = categoryId;
        this.description = description;
        this.url = url;
        this.rating = rating;
        this.type = type;
        this.views = views;
    }

    /** A related book of a detail page. */
    public BookItem(String id, String title, String description, String image, String type, String ratingCount,
                    String rating, String views, String author) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.type = type;
        this.ratingCount = ratingCount;
        this.rating = rating;
        this.views = views;
        this.author = author;
    }

    /** A book's detail page, with its related books and its readers' comments. */
    public BookItem(String id, String title, String description, String image, String bgImage, String type, String url,
                    String ratingCount, String rating, String views, String author, List<BookItem> relatedBooks,
                    List<CommentItem> comments) {
        // Delegates the nine shared fields first, then adds bgImage, url and the two lists. A
        // change to the related-book constructor therefore also changes detail pages.
        this(id, title, description, image, type, ratingCount, rating, views, author);
        this.bgImage = bgImage;
        this.url = url;
        this.relatedBooks = relatedBooks;
        this.comments = comments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getRating() {
        return rating;
    }

    public String getType() {
        return type;
    }

    public String getViews() {
        return views;
    }

    public List<BookItem> getRelatedBooks() {
        return relatedBooks;
    }

    public List<CommentItem> getComments() {
        return comments;
    }
}
