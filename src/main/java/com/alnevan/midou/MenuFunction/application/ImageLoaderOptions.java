/*
 * Builds shared Universal Image Loader display options once, as static fields. The fade-in sets
 * differ only in the placeholder image, and the rounded sets differ only in corner radius. All of
 * them cache in memory and on disk, scale EXACTLY, and decode to RGB_565.
 */
package com.alnevan.midou.MenuFunction.application;

import android.graphics.Bitmap;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的选项：fadein 为渐显，round 为圆角
 */
public class ImageLoaderOptions {

	/**
	 * The given drawable is shown while loading, for an empty URI, and when loading fails.
	 */
	public static DisplayImageOptions fadein_options = fadein(R.drawable.iconfont_touxiang);
	public static DisplayImageOptions fadein_options3 = fadein(R.drawable.video_no_pic);
	public static DisplayImageOptions fadein_options4 = fadein(R.drawable.video_no_pic);
	public static DisplayImageOptions fadein_options5 = fadein(R.drawable.iconfont_touxiang);
	public static DisplayImageOptions fadein_options6 = fadein(R.drawable.md_logo);

	/**
	 * The argument is the corner radius handed to RoundedBitmapDisplayer; for example,
	 * round_options2 uses 20.
	 */
	public static DisplayImageOptions round_options = round(10);
	public static DisplayImageOptions round_options2 = round(20);
	public static DisplayImageOptions round_options7 = round(70);
	public static DisplayImageOptions round_options9 = round(90);

	/**
	 * RGB_565 stores two bytes per pixel and no alpha, and the image fades in over 300
	 * milliseconds.
	 */
	private static DisplayImageOptions fadein(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * The placeholder is always iconfont_touxiang; only the corner radius varies.
	 */
	private static DisplayImageOptions round(int radius) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iconfont_touxiang)
				.showImageForEmptyUri(R.drawable.iconfont_touxiang)
				.showImageOnFail(R.drawable.iconfont_touxiang)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
