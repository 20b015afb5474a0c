/*
 * One image's id, thumbnail and full paths, and whether it is selected; serializable.
 */
package com.alnevan.midou.MenuFunction.activity.selectPic;

import java.io.Serializable;

/**
 * 照片的组织单位
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
