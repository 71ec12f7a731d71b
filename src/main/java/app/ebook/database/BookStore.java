/*
 * An SQLite helper over books.db with two tables: downloads keyed by book_id, and favourites keyed
 * by id. Downloads are written from Book and read back as Book; favourites are written from eleven
 * BookItem fields and read back through BookItem's 11-argument constructor. Both inserts replace
 * any row with the same key. A schema upgrade drops both tables.
 */
package app.ebook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.book.model.BookItem;
import app.ebook.model.Book;

/**
 * The books kept on the device: the downloaded files and the favourites.
 */
public class BookStore extends SQLiteOpenHelper {

    private static final String DOWNLOADS = "downloads";
    private static final String FAVOURITES = "favourites";

    public BookStore(Context context) {
        super(context, "books.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters. getDownloadedBooks reads columns by index 0 to 4 in the Book
        // constructor's order (id, title, coverPath, author, bookPath), so inserting a column
        // mid-list would shift every later value.
        db.execSQL("CREATE TABLE " + DOWNLOADS + " (book_id TEXT PRIMARY KEY, title TEXT, cover_path TEXT, author TEXT, book_download_url TEXT)");
        // These eleven columns follow the parameter order of BookItem's favourite constructor,
        // which getFavoriteBooks reads by index.
        db.execSQL("CREATE TABLE " + FAVOURITES + " (id TEXT PRIMARY KEY, title TEXT, image TEXT, author TEXT, author_id TEXT,"
                + " category_id TEXT, description TEXT, url TEXT, rating TEXT, type TEXT, views TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADS);
        db.execSQL("DROP TABLE IF EXISTS " + FAVOURITES);
        onCreate(db);
    }

    public boolean isNewDownload(String bookId) {
        // book_id is the primary key, so the count is 0 or 1; 0 means the book is new.
        Cursor cursor = getReadableDatabase().query(DOWNLOADS, null, "book_id = ?", new String[]{bookId}, null, null, null);
        boolean isNew = cursor.getCount() == 0;
        cursor.close();
        return isNew;
    }

    public void addDownload(Book book) {
        ContentValues values = new ContentValues();
        values.put("book_id", book.getId());
        values.put("title", book.getTitle());
        values.put("cover_path", book.getCoverPath());
        values.put("author", book.getAuthor());
        values.put("book_download_url", book.getBookPath());
        // CONFLICT_REPLACE means downloading the same id again overwrites the old row, for example
        // with a new file path, rather than failing or duplicating.
        getWritableDatabase().insertWithOnConflict(DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addFavourite(BookItem book) {
        ContentValues values = new ContentValues();
        values.put("id", book.getId());
        values.put("title", book.getTitle());
        values.put("image", book.getImage());
        values.put("author", book.getAuthor());
        values.put("author_id", book.getAuthorId());
        values.put("category_id", book.getCategoryId());
        values.put("description", book.getDescription());
        values.put("url", book.getUrl());
        values.put("rating", book.getRating());
        values.put("type", book.getType());
        values.put("views", book.getViews());
        // Re-adding a favourite replaces its row in the same way. ratingCount is not among the
        // stored columns.
        getWritableDatabase().insertWithOnConflict(FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBook(String bookId) {
        // Only the download row is removed; favourites stay, and this method does not touch the
        // file itself.
        getWritableDatabase().delete(DOWNLOADS, "book_id = ?", new String[]{bookId});
    }

    public List<Book> getDownloadedBooks() {
        List<Book> books = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DOWNLOADS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Index i matches the i-th downloads column as created in onCreate.
            books.add(new Book(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return books;
    }

    /** The downloaded book of that title, with its file in the column book_download_url. */
    public Cursor findBookByTitle(String title) {
        // Title is not unique, so the cursor may hold several rows. A null title is queried as the
        // text "null", and the caller closes the cursor.
        return getReadableDatabase().query(DOWNLOADS, null, "title = ?", new String[]{String.valueOf(title)}, null, null, null);
    }

    public List<BookItem> getFavoriteBooks() {
        List<BookItem> books = new ArrayList<>();
        Cursor c = getReadableDatabase().query(FAVOURITES, null, null, null, null, null, null);
        while (c.moveToNext()) {
            // Indexes 0 to 10 map to id, title, image, author, author_id, category_id,
            // description, url, rating, type and views, the favourite constructor's order.
            books.add(new BookItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10)));
        }
        c.close();
        return books;
    }
}
