/*
 * Loads a bitmap from a URL or a file path, and writes bitmaps as JPEG files into the temporary
 * directory; network loading goes through ImageTools.returnBitmap.
 */
package com.alnevan.midou.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 取图片（网络地址或本地路径）并存成 jpg 文件，都在子线程里调用
 */
public class BitmapUtil {

	/** http(s) 地址从网络下载，其余当作本地路径；取不到返回 null */
	public static Bitmap getBitmap(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return ImageTools.returnBitmap(path);
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 以 name.jpg 存到缓存目录（Android 上 java.io.tmpdir 即应用的缓存目录），返回该文件；失败返回 null */
	public static File saveMyBitmap(Bitmap bitmap, String name) {
		// A file with the same name is overwritten.
		File file = new File(System.getProperty("java.io.tmpdir"), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality is 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
