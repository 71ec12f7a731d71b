/*
 * Holds a book from the store's JSON answers. listFrom reads the "EBOOK_APP" array and builds each
 * entry with the 13-argument constructor, which delegates to the 11-argument card constructor.
 * Getters expose only some fields: getAuthor returns authorName, and getRatingCount returns
 * totalRate.
 */
package app.books.model;

import com.calleto.Util.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book as the store's lists, searches and banners give it.
 */
public class BookItem2 {

    /**
     * Strings throughout. Fields a constructor does not set stay null; for example, the list
     * constructor leaves catId, linkUrl, authorId and categoryName null.
     */
    private String id, catId, title, description, coverUrl, linkUrl, fileType, totalRate, rateAvg, views,
            authorId, authorName, categoryName;

    /** A book of a search answer. */
    public BookItem2(String id, String catId, String title, String description, String coverUrl, String linkUrl,
                     String fileType, String totalRate, String rateAvg, String views, String authorId,
                     String authorName, String categoryName) {
        // The two constructors order their parameters differently. The 13-argument one takes
        // description, coverUrl, linkUrl; the card one takes linkUrl before coverUrl. So the call
        // passes (title, linkUrl, coverUrl) in that order, and swapping them would put the link
        // where the cover belongs.
        this(id, catId, title, linkUrl, coverUrl, fileType, totalRate, rateAvg, views, authorId, authorName);
        this.description = description;
        this.categoryName = categoryName;
    }

    /** A book or banner card: the link is the background image of a book, or where a banner leads. */
    public BookItem2(String id, String catId, String title, String linkUrl, String coverUrl, String fileType,
                     String totalRate, String rateAvg, String views, String authorId, String authorName) {
        this.id = id;
        this.catId = catId;
        this.title = title;
        this.linkUrl = linkUrl;
        this.coverUrl = coverUrl;
        this.fileType = fileType;
        this.totalRate = totalRate;
        this.rateAvg = rateAvg;
        this.views = views;
        this.authorId = authorId;
        this.authorName = authorName;
    }

    /** A book of an author's or a category's list. */
    public BookItem2(String id, String title, String description, String coverUrl, String fileType, String totalRate,
                     String rateAvg, String views, String authorName) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.coverUrl = coverUrl;
        this.fileType = fileType;
        this.totalRate = totalRate;
        this.rateAvg = rateAvg;
        this.views = views;
        this.authorName = authorName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return authorName;
    }

    public String getRatingCount() {
        return totalRate;
    }

    public String getRating() {
        return rateAvg;
    }

    public String getCoverPath() {
        return coverUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /** The books of a store answer: {"EBOOK_APP":[{"id", "cat_id", "book_title", ...}]}; covers get the image address. */
    public static List<BookItem2> listFrom(String answer) throws JSONException {
        List<BookItem2> books = new ArrayList<>();
        // Malformed text, or a missing or non-array "EBOOK_APP", throws JSONException to the
        // caller, and no partial list is returned.
        JSONArray found = new JSONObject(answer).getJSONArray("EBOOK_APP");
        for (int i = 0; i < found.length(); i++) {
            JSONObject book = found.getJSONObject(i);
            // Every key is required: getString throws on the first missing one, so one incomplete
            // book fails the whole answer. IMAGE_URL is prefixed to both image names; the cover
            // becomes coverUrl and the background becomes linkUrl.
            books.add(new BookItem2(book.getString("id"), book.getString("cat_id"), book.getString("book_title"),
                    book.getString("book_description"), ApiUrls.IMAGE_URL + book.getString("book_cover_img"),
                    ApiUrls.IMAGE_URL + book.getString("book_bg_img"), book.getString("book_file_type"),
                    book.getString("total_rate"), book.getString("rate_avg"), book.getString("book_views"),
                    book.getString("author_id"), book.getString("author_name"), book.getString("category_name")));
        }
        // An empty "EBOOK_APP" array yields an empty list.
        return books;
    }
}
