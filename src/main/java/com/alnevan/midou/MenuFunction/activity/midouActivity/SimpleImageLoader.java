package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 选图网格的缩略图加载：图片加载器还没初始化时初始化它
 */
public class SimpleImageLoader {

	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
