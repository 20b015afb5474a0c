/*
 * Builds one carousel page: a new ImageView that center-crops its image, with the image loaded
 * into it asynchronously by the shared ImageLoader using the fade-in options from
 * ImageLoaderOptions.
 */
package com.alnevan.midou.view.bannner;

import android.content.Context;
import android.widget.ImageView;

import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播用的 ImageView
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// displayImage returns at once, so the view is returned before the picture arrives and
		// fills in later.
		ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderOptions.fadein_options4);
		return imageView;
	}
}
