/*
 * Request manager that hands out GlideRequest builders and stores its options as
 * GlideRequestOptions. as() is redirected to asType, which builds a GlideRequest bound to this
 * manager. The casts in loadUri, asBitmap and asDrawable hold only while the superclass creates
 * its builders through as().
 */
package com.netease.citydate.ui.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * @description：工具类 Glide请求
 */

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    public GlideRequest<Drawable> loadUri(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    /**
     * glide and context are passed unchanged as the first and fourth constructor arguments.
     */
    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new GlideRequest(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // A plain RequestOptions is merged onto a fresh GlideRequestOptions through withOptions,
        // so the stored options always have the subclass type. Options already of that type are
        // stored as they are.
        if (!(options instanceof GlideRequestOptions)) {
            options = (new GlideRequestOptions()).withOptions(options);
        }

        super.setRequestOptions(options);
    }
}
