/*
 * Shows a list of books, each row with a cover, title, author, rating, rating count, view count
 * and an HTML description, and opens BookDetailActivity when a row is tapped. Binding fills the
 * holder from one BookItem, hides the details and view-count sections, and plays an entry
 * animation the first time a row position is reached. The type string given to the constructor
 * reaches the detail screen unchanged.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ornolfr.ratingview.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calleto.Activity.BookDetailActivity;
import com.calleto.R;
import com.calleto.Util.BookHelper;

import app.book.model.BookItem;

import java.util.List;

public class LatestFavAdapter extends RecyclerView.Adapter<LatestFavAdapter.LatestFavViewHolder> {
    private Activity activity;
    /**
     * Passed unchanged to BookDetailActivity as the "type" extra.
     */
    private String type;
    private List<BookItem> items;
    /**
     * Highest position that has animated; -1 lets row 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public LatestFavAdapter(Activity activity, List<BookItem> books, String type) {
        this.activity = activity;
        items = books;
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LatestFavViewHolder holder, int position) {
        // Both sections are hidden on every bind, so the view-count text set below is filled but
        // not shown.
        holder.detailsLayout.setVisibility(View.GONE);
        holder.viewCountLayout.setVisibility(View.GONE);

        holder.titleText.setText(items.get(position).getTitle());
        holder.titleText.setTypeface(BookHelper.appTypeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + items.get(position).getAuthor());
        holder.ratingCountText.setText(items.get(position).getRatingCount());
        holder.viewCountText.setText(items.get(position).getViews());
        // Html.fromHtml renders the description's markup as styled text.
        holder.descriptionText.setText(Html.fromHtml(items.get(position).getDescription()));
        // The rating arrives as a string: "4.5" gives 4.5f, but a non-numeric value such as ""
        // makes Float.parseFloat throw during the bind.
        holder.ratingBar.setRating(Float.parseFloat(items.get(position).getRating()));

        Glide.with(activity)
                .load(items.get(position).getImage())
                .placeholder(R.drawable.placeholder_portable)
                .into(holder.coverImage);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is sent along with the book id and the type.
                activity.startActivity(new Intent(activity, BookDetailActivity.class)
                        .putExtra("bookId", items.get(position).getId())
                        .putExtra("position", position)
                        .putExtra("type", type));
            }
        });

        // Rows animate only when they pass the highest position already animated, so scrolling
        // back up does not replay the effect; even rows rise from the bottom right and odd rows
        // from the bottom left.
        if (position > lastAnimatedPosition) {
            int i = position % 2;
            if (i == 0) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            } else {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }
    }

    @Override
    public LatestFavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.latest_fav_adapter, parent, false);
        return new LatestFavViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout.
     */
    public class LatestFavViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverImage;
        private TextView titleText;
        private TextView authorText;
        private RatingView ratingBar;
        private TextView ratingCountText;
        private TextView viewCountText;
        private TextView descriptionText;
        private LinearLayout detailsLayout;
        private LinearLayout viewCountLayout;
        private RelativeLayout root;

        public LatestFavViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.relativeLayout_latestListView_adapter);
            coverImage = itemView.findViewById(R.id.imageView_latestListView_adapter);
            titleText = itemView.findViewById(R.id.textView_name_latestListView_adapter);
            authorText = itemView.findViewById(R.id.textView_author_latestListView_adapter);
            ratingBar = itemView.findViewById(R.id.ratingBar_latestListView_adapter);
            ratingCountText = itemView.findViewById(R.id.textView_ratingCount_latestListView_adapter);
            viewCountText = itemView.findViewById(R.id.textView_view_latestListView_adapter);
            descriptionText = itemView.findViewById(R.id.textView_description_latestListView_adapter);
            detailsLayout = itemView.findViewById(R.id.linearLayout_latest_listview_adapter);
            viewCountLayout = itemView.findViewById(R.id.linearLayout_view_latest_listview_adapter);
        }
    }
}
