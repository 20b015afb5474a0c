/*
 * Groups images under one bucket name, with an image count.
 */
package com.alnevan.midou.MenuFunction.activity.selectPic;

import java.util.List;

/**
 * 图片目录，包含目录名及其中的图片列表
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
