/*
 * Shows books as a grid of cards whose cover sizes are derived from the screen width, and opens
 * BookDetailActivity for the tapped card. The constructor computes one usable width. Each bind
 * sizes the cover and its two surrounding views from that width, fills the title, author and
 * rating, and plays an entry animation. The type string is passed through to the detail screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ornolfr.ratingview.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calleto.Activity.BookDetailActivity;
import com.calleto.R;
import com.calleto.Util.BookHelper;

import app.books.model.BookItem2;

import java.util.List;

public class LatestGridAdapter extends RecyclerView.Adapter<LatestGridAdapter.LatestGridViewHolder> {
    private Activity activity;
    private List<BookItem2> items;
    /**
     * Used to read the screen width in the constructor.
     */
    private BookHelper bookHelper;
    /**
     * Screen width minus five 3dp borders, in pixels; onBindViewHolder derives every cell size
     * from it.
     */
    private int itemWidth;
    private String type;

    public LatestGridAdapter (Activity activity, List<BookItem2> books, String type) {
        this.activity = activity;
        items = books;
        bookHelper = new BookHelper(activity);

        itemWidth = bookHelper.getScreenWidth();

        // applyDimension converts 3dp to pixels using the display density: a 1080px-wide screen at
        // density 3 gives 9px borders, so itemWidth is 1080 - 45 = 1035.
        float borderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, activity.getResources().getDisplayMetrics());
        itemWidth = (int) (bookHelper.getScreenWidth() - (borderSize * 5));

        this.type=type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LatestGridViewHolder holder, int position) {
        // Each of the three views gets its own params instance, itemWidth/3 wide and itemWidth/2
        // high, a 2:3 portrait shape; with 1035 that is 345 by 517 after integer division.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2);
        holder.coverImage.setLayoutParams(parms);
        parms = new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2);
        holder.view.setLayoutParams(parms);
        parms = new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2);
        holder.imageContainer.setLayoutParams(parms);

        holder.titleText.setText(items.get(position).getTitle());
        holder.titleText.setTypeface(BookHelper.appTypeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + items.get(position).getAuthor());
        holder.ratingCountText.setText(items.get(position).getRatingCount());
        // Float.parseFloat throws if the rating string isn't numeric, which ends the bind.
        holder.ratingBar.setRating(Float.parseFloat(items.get(position).getRating()));

        // Loads the cover from the item's cover path and shows the placeholder until it arrives.
        Glide.with(activity)
                .load(items.get(position).getCoverPath())
                .placeholder(R.drawable.placeholder_portable)
                .into(holder.coverImage);

        // There is no position check here, so the animation plays on every bind, including when
        // scrolling back.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
        holder.itemView.startAnimation(animation);

        // The whole card is the tap target; it sends the book id, the position captured at bind
        // time and the type.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, BookDetailActivity.class)
                        .putExtra("bookId", items.get(position).getId())
                        .putExtra("position", position)
                        .putExtra("type", type));
            }
        });
    }

    @Override
    public LatestGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.latest_gridview_adapter, parent, false);
        return new LatestGridViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflated layout.
     */
    public class LatestGridViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverImage;
        private TextView titleText;
        private TextView authorText;
        private RatingView ratingBar;
        private TextView ratingCountText;
        private CardView cardView;
        private View view;
        private View imageContainer;

        public LatestGridViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imageView_latest_gridview_adapter);
            cardView = itemView.findViewById(R.id.cardView_latest_gridview_adapter);
            view = itemView.findViewById(R.id.view_latest_gridView_adapter);
            imageContainer = itemView.findViewById(R.id.viewImage_latest_gridView_adapter);
            titleText = itemView.findViewById(R.id.textView_title_latest_gridview_adapter);
            authorText = itemView.findViewById(R.id.textView_author_latest_gridview_adapter);
            ratingBar = itemView.findViewById(R.id.ratingBar_latest_gridview_adapter);
            ratingCountText = itemView.findViewById(R.id.textView_ratingCount_latest_gridview_adapter);
        }
    }
}
