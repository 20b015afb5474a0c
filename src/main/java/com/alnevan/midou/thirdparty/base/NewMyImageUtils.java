/*
 * Loads an image URL into an ImageView with the shared fade-in avatar options; the loader handles
 * caching and placeholders.
 */
package com.alnevan.midou.thirdparty.base;

import android.content.Context;
import android.widget.ImageView;

import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用 ImageLoader 把网络图片显示到 ImageView
 */
public class NewMyImageUtils {

	public static void getImageUtils(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderOptions.fadein_options);
	}
}
