package app.books.model;

/**
 * A book as the store's search and list answers give it.
 */
public class BookItem2 {

    private final String id, catId, title, description, coverUrl, bgUrl, fileType, totalRate, rateAvg, views,
            authorId, authorName, categoryName;

    public BookItem2(String id, String catId, String title, String description, String coverUrl, String bgUrl,
                     String fileType, String totalRate, String rateAvg, String views, String authorId,
                     String authorName, String categoryName) {
        this.id = id;
        this.catId = catId;
        this.title = title;
        this.description = description;
        this.coverUrl = coverUrl;
        this.bgUrl = bgUrl;
        this.fileType = fileType;
        this.totalRate = totalRate;
        this.rateAvg = rateAvg;
        this.views = views;
        this.authorId = authorId;
        this.authorName = authorName;
        this.categoryName = categoryName;
    }
}
