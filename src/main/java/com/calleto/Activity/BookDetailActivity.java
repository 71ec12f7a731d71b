/*
 * Shows one store book, fetched by the "bookId" extra, and wires its actions. onCreate requests
 * the book. On success the response is parsed into the book field, along with its related books
 * and comments. The book is also placed as the only entry of the static ApiUrls.bookList, and show
 * then fills the views and sets every button listener. The listeners read the book field when they
 * are clicked. format and bookFile derive the local file from the book's URL and id, so download
 * and read agree on the file name.
 */
package com.calleto.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;
import com.calleto.Util.Constant;
import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.util.AppUtil;
import com.github.ornolfr.ratingview.RatingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.BookAdapter;
import app.adapter.CommentAdapter;
import app.book.model.BookItem;
import app.book.model.CommentItem;
import app.ebook.database.BookStore;
import cz.msebera.android.httpclient.Header;

/**
 * A book of the store ("bookId"): its cover, author, rating, views, description, related books and
 * comments, and what the reader can do with it: download, read once downloaded, keep as a
 * favourite, share, report; its author opens the author's page.
 */
public class BookDetailActivity extends AppCompatActivity {

    /**
     * Stays null until a response parses. show is only reached after it is set, so the listeners
     * never see null.
     */
    private BookItem book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        final ProgressBar progressBar = findViewById(R.id.progressbar_book_detail);
        // The id from the extra is appended to the address as it is, with no encoding. If the
        // request fails, only the progress bar is hidden and a toast is shown, and no listeners
        // are set.
        new AsyncHttpClient().get(ApiUrls.BOOK_URL + getIntent().getStringExtra("bookId"), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                try {
                    // The response is expected to be an object whose "EBOOK_APP" array holds the
                    // book first. A missing key or a non-JSON body throws JSONException and ends
                    // in the no-data toast, with book unset.
                    JSONObject found = new JSONObject(new String(responseBody)).getJSONArray("EBOOK_APP").getJSONObject(0);
                    List<BookItem> related = new ArrayList<>();
                    JSONArray relatedArray = found.getJSONArray("related_books");
                    for (int i = 0; i < relatedArray.length(); i++) {
                        JSONObject other = relatedArray.getJSONObject(i);
                        // Related books use the shorter BookItem constructor. Their cover names
                        // are made absolute by prefixing IMAGE_URL.
                        related.add(new BookItem(other.getString("id"), other.getString("book_title"), other.getString("book_description"),
                                ApiUrls.IMAGE_URL + other.getString("book_cover_img"), other.getString("book_file_type"),
                                other.getString("total_rate"), other.getString("rate_avg"), other.getString("book_views"), other.getString("author_name")));
                    }
                    List<CommentItem> comments = new ArrayList<>();
                    JSONArray commentArray = found.getJSONArray("user_comments");
                    for (int i = 0; i < commentArray.length(); i++) {
                        JSONObject comment = commentArray.getJSONObject(i);
                        // Each comment keeps its book id, user, text and "dt_rate" field, all as
                        // strings.
                        comments.add(new CommentItem(comment.getString("book_id"), comment.getString("user_name"),
                                comment.getString("comment_text"), comment.getString("dt_rate")));
                    }
                    // Both the cover and the background image names get the IMAGE_URL prefix. The
                    // file URL is kept as the server sent it.
                    book = new BookItem(found.getString("id"), found.getString("book_title"), found.getString("book_description"),
                            ApiUrls.IMAGE_URL + found.getString("book_cover_img"), ApiUrls.IMAGE_URL + found.getString("book_bg_img"),
                            found.getString("book_file_type"), found.getString("book_file_url"), found.getString("total_rate"),
                            found.getString("rate_avg"), found.getString("book_views"), found.getString("author_name"), related, comments);
                    // The shared static list is cleared first, so after this it holds exactly this
                    // book. The comments adapter in show is built from this list.
                    ApiUrls.bookList.clear();
                    ApiUrls.bookList.add(book);
                    // The author id is not part of BookItem, so it is handed to show separately
                    // for the author link.
                    show(found.getString("author_id"));
                } catch (JSONException e) {
                    Toast.makeText(BookDetailActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(BookDetailActivity.this, getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any URL that contains ".epub" anywhere counts as an epub. Every other URL counts as a pdf.
     * For example, ".../b.epub?v=2" gives "epub" and ".../b.doc" gives "pdf".
     */
    private String format() {
        return book.getUrl().contains(".epub") ? "epub" : "pdf";
    }

    private File bookFile() {
        // The path is built from the book id and the format, for example
        // ".../files/AndroidEBook/filename-42.pdf". The read button checks this exact file.
        return new File(getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + book.getId() + "." + format());
    }

    /**
     * Must run only after book is set. The author id comes from the same response and is captured
     * for the author link.
     */
    private void show(final String authorId) {
        ((TextView) findViewById(R.id.textView_title_book_detail)).setText(book.getTitle());
        ((TextView) findViewById(R.id.textView_author_book_detail)).setText(getString(R.string.author_by) + " " + book.getAuthor());
        ((TextView) findViewById(R.id.textView_views_book_detail)).setText(BookHelper.formatCount(Integer.parseInt(book.getViews())));
        ((TextView) findViewById(R.id.textView_description_book_detail)).setText(Html.fromHtml(book.getDescription()));
        ((TextView) findViewById(R.id.textView_rating_book_detail)).setText(book.getRatingCount());
        ((RatingView) findViewById(R.id.ratingBar_book_detail)).setRating(Float.parseFloat(book.getRating()));
        ((RecyclerView) findViewById(R.id.recyclerView_related_book_detail)).setAdapter(new BookAdapter(this, book.getRelatedBooks()));
        ((RecyclerView) findViewById(R.id.recyclerView_comments_book_detail)).setAdapter(new CommentAdapter(this, ApiUrls.bookList));
        Glide.with(this).load(book.getImage()).placeholder(R.drawable.placeholder_portable).into((ImageView) findViewById(R.id.imageView_book_detail));
        // One helper instance serves both the download and the favourite buttons.
        final BookHelper helper = new BookHelper(this);
        findViewById(R.id.button_download_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.downloadBook(book.getId(), book.getTitle(), book.getImage(), book.getAuthor(), book.getUrl(), format());
            }
        });
        findViewById(R.id.button_read_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading is refused until the file exists at bookFile's path. Epubs open in
                // GalleLio, and anything else goes to PDFReadActivity.
                if (!bookFile().exists()) {
                    Toast.makeText(BookDetailActivity.this, getString(R.string.download_first), Toast.LENGTH_SHORT).show();
                } else if (format().equals("epub")) {
                    // The saved reader config is used when there is one. Otherwise a default
                    // Config is passed.
                    Config config = AppUtil.getSavedConfig(BookDetailActivity.this);
                    GalleLio.get().setConfig(config == null ? new Config() : config, true).openBook(bookFile().getAbsolutePath());
                } else {
                    // Only the file's name is passed, not its full path.
                    startActivity(new Intent(BookDetailActivity.this, PDFReadActivity.class)
                            .putExtra("toolbarTitle", book.getTitle()).putExtra("bookname", bookFile().getName()));
                }
            }
        });
        findViewById(R.id.button_favourite_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static Constant.bookList is reset to hold only this book, and
                // addToFavourites is then called with position 0, the place of this book in that
                // list.
                Constant.bookList.clear();
                Constant.bookList.add(book);
                helper.addToFavourites(new BookStore(BookDetailActivity.this), 0);
            }
        });
        findViewById(R.id.button_share_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static pendingShare flag is set before the share image download starts.
                BookHelper.pendingShare = true;
                BookHelper.startShareImageDownload(book.getImage(), book.getId(), book.getTitle(), book.getAuthor(), format());
            }
        });
        findViewById(R.id.textView_author_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author page is opened in "author" mode, with the author's name as the
                // toolbar title and the id taken from the response.
                startActivity(new Intent(BookDetailActivity.this, AuthorCategoryListActivity.class)
                        .putExtra("toolbarTitle", book.getAuthor()).putExtra("id", authorId).putExtra("type", "author"));
            }
        });
        findViewById(R.id.button_report_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen gets the book's id, title, author and cover address as extras.
                startActivity(new Intent(BookDetailActivity.this, ReportBookActivity.class)
                        .putExtra("BookId", book.getId()).putExtra("BookName", book.getTitle())
                        .putExtra("BookAuthor", book.getAuthor()).putExtra("BookImage", book.getImage()));
            }
        });
    }
}
