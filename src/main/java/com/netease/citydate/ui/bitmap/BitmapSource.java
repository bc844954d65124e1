/*
 * Tells the callback whether a bitmap came from a cache or from the network.
 */
package com.netease.citydate.ui.bitmap;

/**
 * 枚举类，表示图片的来源
 */
public enum BitmapSource {
	cache, web
}
