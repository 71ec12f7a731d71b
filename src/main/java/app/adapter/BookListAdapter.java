/*
 * Shows a list of BookItem2 as book_list_item rows with cover, title and author line. Glide loads
 * each cover from getCoverPath, with a placeholder until it arrives. A tap starts
 * BookDetailActivity with the book's id, the row's bind-time position and the type string given to
 * the constructor.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calleto.Activity.BookDetailActivity;
import com.calleto.R;

import java.util.List;

import app.books.model.BookItem2;

/**
 * A list of books, cover, title and author each; a tap opens the book's page.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    private final Activity activity;
    /**
     * The list is kept as passed, and its size is the row count, so callers must notify the
     * adapter after changing it.
     */
    private final List<BookItem2> books;
    /**
     * Passed unchanged as the "type" extra of every tap, so the caller decides which list the
     * detail screen believes the book came from.
     */
    private final String type;

    public BookListAdapter(Activity activity, List<BookItem2> books, String type) {
        this.activity = activity;
        this.books = books;
        this.type = type;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(activity).inflate(R.layout.book_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        final BookItem2 book = books.get(position);
        holder.title.setText(book.getTitle());
        // The line is the localized author_by text, one space, then the name. A null name prints
        // as "null", because Java string concatenation turns null into that text.
        holder.author.setText(activity.getString(R.string.author_by) + " " + book.getAuthor());
        Glide.with(activity).load(book.getCoverPath()).placeholder(R.drawable.placeholder_portable).into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book and position are the final locals of this bind; a recycled row gets a
                // new listener on its next bind.
                activity.startActivity(new Intent(activity, BookDetailActivity.class)
                        .putExtra("bookId", book.getId())
                        .putExtra("position", position)
                        .putExtra("type", type));
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Finds cover, title and author once per inflated row.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView author;

        BookViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.book_item_cover);
            title = itemView.findViewById(R.id.book_item_title);
            author = itemView.findViewById(R.id.book_item_author);
        }
    }
}
