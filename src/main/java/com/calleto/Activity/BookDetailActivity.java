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

import com.bumptech.glide.Glide;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;
import com.calleto.Util.Constant;
import com.gallelio.GalleLio;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.book.model.BookItem;
import app.ebook.database.BookStore;
import cz.msebera.android.httpclient.Header;

/**
 * A book of the store ("bookId"): its cover, author, views and description, and what the reader
 * can do with it: download, read once downloaded, keep as a favourite, report.
 */
public class BookDetailActivity extends AppCompatActivity {

    private BookItem book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        final ProgressBar progressBar = findViewById(R.id.progressbar_book_detail);
        new AsyncHttpClient().get(ApiUrls.BOOK_URL + getIntent().getStringExtra("bookId"), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject found = new JSONObject(new String(responseBody)).getJSONArray("EBOOK_APP").getJSONObject(0);
                    book = new BookItem(found.getString("id"), found.getString("book_title"),
                            ApiUrls.IMAGE_URL + found.getString("book_cover_img"), found.getString("author_name"), "", "",
                            found.getString("book_description"), found.getString("book_file_url"), found.getString("rate_avg"),
                            found.getString("book_file_type"), found.getString("book_views"));
                    show();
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

    private String format() {
        return book.getUrl().contains(".epub") ? "epub" : "pdf";
    }

    private File bookFile() {
        return new File(getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + book.getId() + "." + format());
    }

    private void show() {
        ((TextView) findViewById(R.id.textView_title_book_detail)).setText(book.getTitle());
        ((TextView) findViewById(R.id.textView_author_book_detail)).setText(getString(R.string.author_by) + " " + book.getAuthor());
        ((TextView) findViewById(R.id.textView_views_book_detail)).setText(BookHelper.formatCount(Integer.parseInt(book.getViews())));
        ((TextView) findViewById(R.id.textView_description_book_detail)).setText(Html.fromHtml(book.getDescription()));
        Glide.with(this).load(book.getImage()).placeholder(R.drawable.placeholder_portable).into((ImageView) findViewById(R.id.imageView_book_detail));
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
                if (!bookFile().exists()) {
                    Toast.makeText(BookDetailActivity.this, getString(R.string.download_first), Toast.LENGTH_SHORT).show();
                } else if (format().equals("epub")) {
                    GalleLio.get().openBook(bookFile().getAbsolutePath());
                } else {
                    startActivity(new Intent(BookDetailActivity.this, PDFReadActivity.class)
                            .putExtra("toolbarTitle", book.getTitle()).putExtra("bookname", bookFile().getName()));
                }
            }
        });
        findViewById(R.id.button_favourite_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.bookList.clear();
                Constant.bookList.add(book);
                helper.addToFavourites(new BookStore(BookDetailActivity.this), 0);
            }
        });
        findViewById(R.id.button_report_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookDetailActivity.this, ReportBookActivity.class)
                        .putExtra("BookId", book.getId()).putExtra("BookName", book.getTitle())
                        .putExtra("BookAuthor", book.getAuthor()).putExtra("BookImage", book.getImage()));
            }
        });
    }
}
