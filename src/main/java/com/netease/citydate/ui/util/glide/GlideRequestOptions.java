package com.netease.citydate.ui.util.glide;

import android.graphics.Bitmap;

import com.a.a.c.b_2;
import com.a.a.c.d.a.j;
import com.a.a.c.h;
import com.a.a.c.i;
import com.a.a.c.m;
import com.a.a.i_2;

/**
 * 扩展配置，其方法是RequestOptions中的方法返回本类类型的版本，方便自定义
 */

public final class GlideRequestOptions extends com.a.a.g.e implements Cloneable {

    /**
     * Each public method calls the same-named inherited method and casts the result. The cast
     * succeeds only while that method returns an instance of this class. The overrides below route
     * base-type calls back to these methods, so chains keep this type.
     */
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.a();
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions skipMemoryCache() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions withOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions withDecodeFormat(b_2 decodeFormat) {
        return (GlideRequestOptions) super.a(decodeFormat);
    }

    public final GlideRequestOptions withDownsample(j downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    public final <T> GlideRequestOptions withOption(i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions withTransformation(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * GlideRequests uses this to wrap plain options so that later casts to this class hold.
     */
    public final GlideRequestOptions withOptions(com.a.a.g.e options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions withSignature(i_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    public final GlideRequestOptions withDiskCacheStrategy(com.a.a.c.b.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions withPriority(h priority) {
        return (GlideRequestOptions) super.b(priority);
    }

    public final GlideRequestOptions withResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    /**
     * Note the overload pairing: a(boolean) sets only-retrieve-from-cache, while b(boolean) sets
     * skip-memory-cache. Swapping them changes caching behaviour silently.
     */
    public final GlideRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.a(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions withSkipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.b(skip);
    }

    /**
     * Every override only forwards to its public counterpart. Adding an inherited option method
     * without an override here returns the base type from chains.
     */
    @Override
    public com.a.a.g.e a() {
        return copy();
    }

    @Override
    public com.a.a.g.e a(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.a.a.g.e a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public com.a.a.g.e a(b_2 decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    @Override
    public com.a.a.g.e a(j downsampleStrategy) {
        return withDownsample(downsampleStrategy);
    }

    /**
     * The raw types mean the value is not checked against the option's type parameter at compile
     * time.
     */
    @Override
    public com.a.a.g.e a(i option, Object value) {
        return withOption(option, value);
    }

    @Override
    public com.a.a.g.e a(m transformation) {
        return withTransformation(transformation);
    }

    @Override
    public com.a.a.g.e a(com.a.a.g.e options) {
        return withOptions(options);
    }

    @Override
    public com.a.a.g.e a(i_2 signature) {
        return withSignature(signature);
    }

    @Override
    public com.a.a.g.e a(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.b.i diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.a.a.g.e b(h priority) {
        return withPriority(priority);
    }

    @Override
    public com.a.a.g.e b(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public com.a.a.g.e b(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    /**
     * clone and copy give the same result, so either can duplicate options.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public com.a.a.g.e d() {
        return centerCrop();
    }

    @Override
    public com.a.a.g.e e() {
        return fitCenter();
    }

    @Override
    public com.a.a.g.e f() {
        return centerInside();
    }

    @Override
    public com.a.a.g.e g() {
        return dontAnimate();
    }

    @Override
    public com.a.a.g.e h() {
        return dontTransform();
    }

    @Override
    public com.a.a.g.e i() {
        return skipMemoryCache();
    }
}
