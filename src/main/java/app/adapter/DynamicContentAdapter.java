/*
 * Lists blog posts with a thumbnail, title, excerpt and date, and opens DynamicContentActivity for
 * the tapped post. Each bind copies one BlogPost into a holder and attaches a click listener that
 * passes the post's fields on as Intent extras. The holder sets its fonts once, when it is
 * created, rather than on every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calleto.Activity.DynamicContentActivity;
import com.calleto.R;

import app.core.model.BlogPost;

import java.util.Collections;
import java.util.List;

public class DynamicContentAdapter extends RecyclerView.Adapter {
    /**
     * The empty default is replaced by the list given to the constructor.
     */
    List<BlogPost> items = Collections.emptyList();
    /**
     * Used for Glide, for loading the asset fonts and for starting DynamicContentActivity.
     */
    Context context;

    public DynamicContentAdapter(Context context, List<BlogPost> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // The cast holds because onCreateViewHolder only ever creates DynamicContentViewHolder.
        DynamicContentViewHolder dynamicContentViewHolder = (DynamicContentViewHolder) holder;
        final BlogPost blogPost = items.get(position);
        dynamicContentViewHolder.titleText.setText(blogPost.title);
        dynamicContentViewHolder.briefText.setText(blogPost.excerpt);

        // Glide shows the placeholder until the image URL has loaded.
        Glide.with(context)
                .load(blogPost.imageUrl)
                .placeholder(R.drawable.dyna_content_place_holder)
                .into(dynamicContentViewHolder.thumbnail);
        dynamicContentViewHolder.dateText.setText(blogPost.postDate);



        dynamicContentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dynamiccontent","click action");
                // Position 3, for example, gives "selected 3", which is sent as the "extravagant"
                // extra.
                String selection="selected "+position;
                // The receiving activity gets the post id, excerpt, title, content, date and
                // call-to-action under the keys set below.
                Intent i=new Intent(context, DynamicContentActivity.class);
                String brief=blogPost.excerpt;
               i.putExtra("postid",blogPost.id);
                Log.e("dyna>>",blogPost.id);
                i.putExtra("extravagant",selection);
                i.putExtra("brief",brief);
                i.putExtra("title",blogPost.title);
                i.putExtra("content",blogPost.content);
                i.putExtra("date",blogPost.postDate);
                i.putExtra("cta",blogPost.callToAction);


                context.startActivity(i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_content_item, parent, false);
        return new DynamicContentViewHolder(view);
    }

    private class DynamicContentViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView briefText;
        TextView dateText;

        /**
         * Fonts are loaded from assets each time a holder is created, not on each bind; the title
         * and excerpt get PublicSans Medium and PublicSans Regular.
         */
        public DynamicContentViewHolder (View itemView) {
            super(itemView);
            Typeface dateTypeFace=Typeface.createFromAsset(context.getAssets(), "fonts/Muli_Light.ttf");
            dateTypeFace=Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Regular.ttf");
            Typeface briefTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/PublicSans_Regular.ttf");
            Typeface titleTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/PublicSans_Medium.ttf");

            thumbnail = itemView.findViewById(R.id.dyna_thumbnail);
            titleText = itemView.findViewById(R.id.dyna_title);
            titleText.setTypeface(titleTypeface);
            briefText = itemView.findViewById(R.id.dyna_brief);
            briefText.setTypeface(briefTypeface);
            dateText = itemView.findViewById(R.id.dyna_date);
        }
    }
}
