package com.netease.citydate.ui.util.glide;

import android.content.Context;
import android.net.Uri;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

/**
 * @description：工具类： Glide请求
 */

public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable{
    /**
     * Package-private: requests are built through GlideRequests.asType rather than directly.
     */
    GlideRequest(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> loadUri(Uri uri) {
        return (GlideRequest) super.a(uri);
    }

    public GlideRequest<TranscodeType> applyRequestOptions(com.a.a.g.e requestOptions) {
        return (GlideRequest) super.a(requestOptions);
    }

    public GlideRequest<TranscodeType> loadObject(Object model) {
        return (GlideRequest) super.a(model);
    }

    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest) super.b();
    }

    /**
     * These overrides send base-type calls through the typed methods. Each cast needs the
     * inherited call to return a GlideRequest.
     */
    @Override
    public k a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public k a(com.a.a.g.e requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public k a(Object model) {
        return loadObject(model);
    }

    @Override
    public k b() {
        return cloneRequest();
    }

    /**
     * clone goes through cloneRequest, so both copy the request the same way.
     */
    @Override
    public Object clone() {
        return this.cloneRequest();
    }
}
