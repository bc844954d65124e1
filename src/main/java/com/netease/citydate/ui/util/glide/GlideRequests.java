package com.netease.citydate.ui.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

/**
 * @description：工具类 Glide请求
 */

public class GlideRequests extends l {

    public GlideRequests(e_2 glide, h treeNode, m requestTracker, Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    @Override
    public k a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public k a(Class resourceClass) {
        return asType(resourceClass);
    }

    /**
     * The cast needs the inherited load to return a GlideRequest.
     */
    public GlideRequest<Drawable> loadUri(Uri uri) {
        return (GlideRequest) super.a(uri);
    }

    /**
     * this.a and this.b are passed unchanged as the first and fourth constructor arguments.
     */
    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new GlideRequest(this.a, this, resourceClass, this.b);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asDrawable();
    }

    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.f();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.g();
    }

    @Override
    protected void a(com.a.a.g.e options) {
        // Any options not already of GlideRequestOptions type, including null, are wrapped in a
        // new GlideRequestOptions. This keeps later casts to that type from failing.
        if (!(options instanceof GlideRequestOptions)) {
            options = (new GlideRequestOptions()).withOptions(options);
        }

        super.a(options);
    }
}
