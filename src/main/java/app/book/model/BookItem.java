package app.book.model;

/**
 * A book of the store, as its lists, its detail page and the favourites hold it.
 */
public class BookItem {

    private String id, title, image, author, authorId, categoryId, description, url, rating, type, views;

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

    public String getRating() {
        return rating;
    }

    public String getType() {
        return type;
    }

    public String getViews() {
        return views;
    }
}
