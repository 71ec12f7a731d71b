/*
 * Shows groups of videos as cards, each with a title, a description and its own horizontal list of
 * videos. Binding attaches the group's ready-made videos adapter to the card's inner RecyclerView
 * and fills the header text from the group.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;

import app.model.VideoGroup;

import java.util.ArrayList;

public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.VideoCardViewHolder> {

    public class VideoCardViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView descriptionText;
        final RecyclerView videosRecycler;

        VideoCardViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_for_grouped_videos);
            descriptionText = itemView.findViewById(R.id.description);
            final ProgressBar progressBar = itemView.findViewById(R.id.progress);
            videosRecycler = itemView.findViewById(R.id.recycler_view_videos);
            // The inner list's layout must already declare a LinearLayoutManager, or this cast and
            // the orientation call fail; the list is turned horizontal once per holder.
            LinearLayoutManager layoutManager = (LinearLayoutManager) videosRecycler.getLayoutManager();
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }

    /**
     * One card is shown for each group, in list order.
     */
    private final ArrayList<VideoGroup> groups;

    static {
        String tag = "..." + VideoCardAdapter.class.getSimpleName();
    }

    public VideoCardAdapter(androidx.appcompat.app.AppCompatActivity activity, ArrayList<VideoGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(VideoCardViewHolder holder, int position) {
        VideoGroup videoGroup = groups.get(position);
        // The adapter is swapped on every bind, so a recycled card shows the videos of the group
        // it is now bound to.
        holder.videosRecycler.setAdapter(videoGroup.getVideosAdapter());
        // Title and description both come from the group's header object.
        holder.titleText.setText(videoGroup.getHeader().getTitle());
        holder.descriptionText.setText(videoGroup.getHeader().getDescription());
    }

    @Override
    public VideoCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_card, parent, false);
        return new VideoCardViewHolder(view);
    }
}
