package com.calleto.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that makes every builder an AppRequestBuilder and every stored default an
 * AppRequestOptions.
 */
public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestTracker requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    // Plain options are wrapped so the stored defaults are always AppRequestOptions
    @Override
    protected void u(RequestOptions defaultOptions) {
        // Already the right type, so it is stored unchanged; otherwise its settings are copied
        // into a new AppRequestOptions.
        if (defaultOptions instanceof AppRequestOptions) {
            super.u(defaultOptions);
        } else {
            super.u(new AppRequestOptions().apply(defaultOptions));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // All typed builders come from here, which lets the casts in i, j and load succeed when
        // the parent builds them through as.
        return new AppRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> i() {
        return (AppRequestBuilder<Bitmap>) super.i();
    }

    @Override
    public AppRequestBuilder<Drawable> j() {
        return (AppRequestBuilder<Drawable>) super.j();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }


}
