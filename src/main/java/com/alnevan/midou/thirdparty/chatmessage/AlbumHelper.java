/*
 * Queries MediaStore for external images and groups them by bucket id into ImageBucket objects
 * holding ImageItem entries. One shared instance keeps the last result, and a rebuild happens only
 * on the first call or when refresh is true.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alnevan.midou.MenuFunction.activity.selectPic.ImageBucket;
import com.alnevan.midou.MenuFunction.activity.selectPic.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读手机相册，按目录分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * LinkedHashMap keeps buckets in the order the cursor first reaches them, which is also the
	 * order of the returned list.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper(Context context) {
		cr = context.getContentResolver();
	}

	public static synchronized AlbumHelper getHelper(Context context) {
		if (instance == null) {
			// The application context is stored, so the singleton does not hold on to the caller's
			// activity.
			instance = new AlbumHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** 相册目录列表；refresh 为 false 时用上次读到的 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list each time, so a caller changing it does not touch the cached map.
		return new ArrayList<>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Clearing first stops a refresh from adding every image a second time.
		bucketList.clear();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// Indices 0 to 3 follow the order of the columns array: id, data path, bucket id
				// and bucket name.
				String bucketId = cur.getString(2);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(1);
				// The thumbnail path is the full image path itself.
				item.thumbnailPath = item.imagePath;
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returns null, so an empty result is reused until refresh is
		// true.
		hasBuildImagesBucketList = true;
	}
}
