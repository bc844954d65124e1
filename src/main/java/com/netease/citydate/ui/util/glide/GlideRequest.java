/*
 * Request builder whose load, apply and clone overrides each call a typed helper, and each helper
 * calls the superclass and casts the result to GlideRequest, so chained calls keep this type.
 * Because the helpers call super explicitly, an override and its helper never call each other in a
 * loop. GlideRequests.asType creates the instances.
 */
package com.netease.citydate.ui.util.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * @description：工具类： Glide请求
 */

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{
    /**
     * Package-private, so code outside this package gets instances through GlideRequests instead
     * of constructing them.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> loadUri(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    public GlideRequest<TranscodeType> applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        return (GlideRequest) super.apply(requestOptions);
    }

    public GlideRequest<TranscodeType> loadObject(Object model) {
        return (GlideRequest) super.load(model);
    }

    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest) super.clone();
    }

    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder clone() {
        return this.cloneRequest();
    }
}
