/*
 * Feeds onboarding pages to a ViewPager. Each page is inflated from the onboard_item layout and
 * filled from the OnboardItem at its position. The inflated view itself is returned as the page
 * key, which is why isViewFromObject compares by identity and destroyItem removes that same object
 * from the container.
 */
package com.calleto.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calleto.R;

import java.util.ArrayList;

class OnboardPagerAdapter extends PagerAdapter {
    private Context context;

    ArrayList<OnboardItem> items = new ArrayList<>();


    /**
     * Keeps the caller's list itself, so the field's initial empty list is replaced and getCount
     * reads whatever the caller's list holds.
     */
    public OnboardPagerAdapter(Context context, ArrayList<OnboardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The onboard_item layout's root must be a LinearLayout, or this cast throws.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // -------------Creating the View-----------
        View view = inflater.inflate(R.layout.onboard_item, container, false);



        OnboardItem item = items.get(position);

        ImageView iv = view.findViewById(R.id.iv_onboard);
        iv.setImageResource(item.getImageRes());

        TextView header = view.findViewById(R.id.tv_header);
        header.setText(item.getHeader());

        TextView desc = view.findViewById(R.id.tv_desc);
        desc.setText(item.getDescription());

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
