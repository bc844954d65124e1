/*
 * RequestOptions subclass whose setters return GlideRequestOptions, so option chains keep the
 * narrower type. Each "with" method calls the matching superclass setter through super and casts
 * the result. Each overridden setter forwards to its "with" method, so a call made through a plain
 * RequestOptions reference takes the same path. Because the helpers use super, an override and its
 * helper never recurse into each other. GlideRequests relies on withOptions to turn plain
 * RequestOptions into this type.
 */
package com.netease.citydate.ui.util.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 扩展配置，其方法是RequestOptions中的方法返回本类类型的版本，方便自定义
 */

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Copies through the superclass clone. clone() below forwards here, so both entry points
     * produce a copy the same way.
     */
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Covariant overrides that keep the superclass behaviour and only narrow the declared return
     * type. The cast holds only while the superclass returns this object or a copy made through
     * the clone override.
     */
    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * This no-argument shorthand always passes true, so it can only turn memory-cache skipping on.
     * Use withSkipMemoryCache(false) to turn it off again.
     */
    public final GlideRequestOptions skipMemoryCache() {
        return (GlideRequestOptions) super.skipMemoryCache(true);
    }

    public final GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Width and height go unchanged to override as the target size of the decoded resource.
     */
    public final GlideRequestOptions withOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions withDecodeFormat(DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    public final GlideRequestOptions withDownsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * The generic signature makes the value's type match the option's type at compile time. The
     * raw set override below accepts any Object and forwards it without that check.
     */
    public final <T> GlideRequestOptions withOption(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Takes only Bitmap transformations. The raw transform override below forwards any
     * Transformation it is given.
     */
    public final GlideRequestOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Merges another options object into this one through apply. GlideRequests.setRequestOptions
     * uses this on a fresh instance to convert plain RequestOptions.
     */
    public final GlideRequestOptions withOptions(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final GlideRequestOptions withSignature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Sets the resource class to decode through the superclass decode.
     */
    public final GlideRequestOptions withResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Note the pairing: onlyRetrieveFromCache(boolean) sets only-retrieve-from-cache, while
     * skipMemoryCache(boolean) sets skip-memory-cache. Swapping them changes caching behaviour silently.
     */
    public final GlideRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions withSkipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Declared to return RequestOptions, but the object comes from copy() and is a
     * GlideRequestOptions.
     */
    @Override
    public RequestOptions clone() {
        return copy();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsample(downsampleStrategy);
    }

    /**
     * Raw Option and Object parameters let this forward to the generic withOption, whatever the
     * option's value type.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return withTransformation(transformation);
    }

    /**
     * Routes apply through withOptions, so merging into this type always goes through super.apply
     * once.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions options) {
        return withOptions(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    /**
     * Passes the flag to withOnlyRetrieveFromCache and not to the memory-cache setter.
     */
    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return withSignature(signature);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    /**
     * Forwards the given flag as is, unlike the no-argument skipMemoryCache() above, which always
     * passes true.
     */
    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }
}
