/*
 * Shows a list of BookItem as book_item rows, each with its title and a cover that Glide loads
 * from the item's image. A tap starts BookDetailActivity with the book's id, the row's position
 * and the fixed type "related".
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

import app.book.model.BookItem;

/**
 * A row of book covers with their titles (a book's related books); a tap opens the book's page.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    private final Activity activity;
    /**
     * Stored as passed, not copied. getItemCount and onBindViewHolder read it on each call, so
     * whoever changes the list must notify the adapter.
     */
    private final List<BookItem> books;

    public BookAdapter(Activity activity, List<BookItem> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params; RecyclerView adds the
        // row itself.
        return new BookViewHolder(LayoutInflater.from(activity).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        final BookItem book = books.get(position);
        holder.title.setText(book.getTitle());
        // Glide.with(activity) ties the load to the activity's lifecycle. The placeholder shows
        // until the cover arrives.
        Glide.with(activity).load(book.getImage()).placeholder(R.drawable.placeholder_portable).into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound. The detail screen is
                // always told "related", whatever list the book came from.
                activity.startActivity(new Intent(activity, BookDetailActivity.class)
                        .putExtra("bookId", book.getId())
                        .putExtra("position", position)
                        .putExtra("type", "related"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * The row's two views are looked up once per inflated row, not on every bind.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        BookViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.book_item_cover);
            title = itemView.findViewById(R.id.book_item_title);
        }
    }
}
