package com.alnevan.midou.thirdparty.chatmessage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * 聊天图片缓存，按消息内容（图片路径）取；本地文件第一次取时读成缩略图存入
 */
public class MessageBitmapCache {

	private static MessageBitmapCache instance;
	private LruCache<String, Bitmap> cache;

	private MessageBitmapCache() {
		// The limit is one eighth of the maximum heap in bytes, which matches sizeOf counting each
		// bitmap's bytes.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized MessageBitmapCache getInstance() {
		if (instance == null) {
			instance = new MessageBitmapCache();
		}
		return instance;
	}

	/** 没缓存又不是本地文件时返回 null */
	public Bitmap get(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = cache.get(path);
		// A miss on a path that is not an existing file, such as a URL, returns null and caches
		// nothing.
		if (bitmap == null && new File(path).isFile()) {
			bitmap = ImageTool.createImageThumbnail(path);
			if (bitmap != null) {
				// A failed decode is not cached, so the next call tries again.
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
