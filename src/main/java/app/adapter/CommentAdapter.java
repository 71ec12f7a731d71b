/*
 * Lists comments in a RecyclerView, each row showing user name, date and comment text. Every row
 * and the item count come from the comment list of the first BookItem in the given list; any
 * further items are ignored.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;

import app.book.model.BookItem;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<BookItem> comments;

    public CommentAdapter(Activity activity, List<BookItem> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_adapter, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentAdapter.CommentViewHolder holder, final int position) {
        // The position indexes the first book's comments, not the outer list.
        holder.userNameText.setText(comments.get(0).getComments().get(position).getUserName());
        holder.dateText.setText(comments.get(0).getComments().get(position).getDate());
        holder.commentText.setText(comments.get(0).getComments().get(position).getComment());
    }

    @Override
    public int getItemCount() {

        // The outer list must hold at least one item; on an empty one get(0) throws instead of
        // reporting zero rows.
        return comments.get(0).getComments().size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView userNameText;
        private TextView dateText;
        private TextView commentText;

        public CommentViewHolder(View view) {
            super(view);
            userNameText = view.findViewById(R.id.textView_userName_comment_adapter);
            dateText = view.findViewById(R.id.textView_date_comment_adapter);
            commentText = view.findViewById(R.id.textView_comment_adapter);

        }
    }
}
