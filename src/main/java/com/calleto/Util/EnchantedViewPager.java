package com.calleto.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A banner pager that lets the neighbouring banners peek in at the sides, smaller than the one shown.
 */
public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shrinks the banners beside the one shown. */
    public void initPagerEffects() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position 0 gives 1, ±0.5 gives 0.925, and 1 or beyond stays at 0.85.
                float scale = 1 - Math.min(Math.abs(position), 1) * 0.15f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    /** Leaves room at the sides for the neighbouring banners. */
    public void initPagerStyle() {
        // 32dp. At density 2 that is 64px of side padding and a 16px page margin.
        int side = (int) (32 * getResources().getDisplayMetrics().density);
        // Without this, the neighbouring banners drawn in the padding would be clipped away.
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 4);
    }
}
