package com.alnevan.midou.thirdparty.base;

import java.io.File;

/**
 * 图片文件工具
 */
public class ImageTools {

	/** 删除 path 目录下名为 fileName 的图片，删掉返回 true */
	public static boolean deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		return file.isFile() && file.delete();
	}
}
