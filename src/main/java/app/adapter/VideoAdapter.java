/*
 * Shows a list of VideoEntry as cards with title and Glide-loaded thumbnail. A type of 1 inflates
 * video_row_item, and any other type inflates video_card_item. Each bound entry is cast to
 * VideoItem. A tap asks the item for its own Intent, passing two player settings read from the
 * stored values at that moment.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calleto.R;
import com.calleto.Util.AdEventBus;
import com.calleto.Util.AppUtils;

import java.util.ArrayList;

import app.ebook.database.PlayerDefaults;
import app.model.VideoEntry;
import app.model.VideoItem;

/**
 * Video cards, thumbnail and title each; a tap plays the video with the stored player settings.
 * Type 1 lists the related videos of the player, type 2 a row of a home or TV page.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private final int type;
    private final Activity activity;
    private final ArrayList<VideoEntry> videos;

    public VideoAdapter(int type, AdEventBus adEventBus, Activity activity, ArrayList<VideoEntry> videos) {
        this.type = type;
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 1 picks the row layout; 2 or any other value gets the card layout.
        return new VideoViewHolder(LayoutInflater.from(activity).inflate(
                type == 1 ? R.layout.video_row_item : R.layout.video_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // An entry that is not a VideoItem throws ClassCastException here, when its row is bound.
        final VideoItem video = (VideoItem) videos.get(position);
        holder.title.setText(video.getTitle());
        Glide.with(activity).load(video.getThumbnail()).placeholder(R.drawable.placeholder_landscap).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings are read on every tap, so a change takes effect without rebuilding
                // the adapter. Boolean.parseBoolean gives true only for "true" in any case; any
                // other stored text counts as false. The ABR setting falls back to "default".
                activity.startActivity(video.buildIntent(activity,
                        Boolean.parseBoolean(AppUtils.getStoredOrDefault(activity, "KEY_PREFER_EXTENSION_DECODER",
                                PlayerDefaults.DEFAULT_PREFER_EXTENSION_DECODER)),
                        AppUtils.getStoredOrDefault(activity, "KEY_ABR_ALGORITHM", "default")));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in; the adapter does not copy it.
        return videos.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_item_thumbnail);
            title = itemView.findViewById(R.id.video_item_title);
        }
    }
}
