/*
 * Makes Glide's request manager hand out AppRequestBuilder instances and keep its default options
 * as AppRequestOptions, so typed calls that start at GlideApp stay typed through the whole chain.
 */
package com.calleto.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain options are wrapped so the stored defaults are always AppRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions defaultOptions) {
        if (defaultOptions instanceof AppRequestOptions) {
            super.setRequestOptions(defaultOptions);
        } else {
            // apply copies the options set on defaultOptions onto a fresh instance, so the manager
            // stores that new object, not the one passed in.
            super.setRequestOptions(new AppRequestOptions().apply(defaultOptions));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // All typed builders come from here, which lets the casts in asBitmap, asDrawable and load succeed when
        // the parent builds them through as.
        return new AppRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * The parent builds these through asDrawable, so both loads yield Drawable builders already
     * carrying the given model.
     */
    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }


}
