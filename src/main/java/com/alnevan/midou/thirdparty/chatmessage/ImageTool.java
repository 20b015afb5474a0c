/*
 * Decodes a local image at a reduced size.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 聊天图片的缩略图
 */
public class ImageTool {

	/** 缩略图最长边不超过这个像素 */
	private static final int MAX_SIDE = 480;

	/** 按 2 的幂缩小读入本地图片，读不到返回 null */
	public static Bitmap createImageThumbnail(String filePath) {
		// The first pass reads only the dimensions and does not load any pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// For example, a 2000 by 1500 image checks 480, 960 and 1920 against 2000, then stops at
		// sample 8, giving about 250 by 187. The long cast keeps the product from overflowing. An
		// unreadable file reports a size of -1, which leaves sample at 1.
		while ((long) MAX_SIDE * sample < side) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
