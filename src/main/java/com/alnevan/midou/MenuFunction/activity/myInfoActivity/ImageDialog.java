package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alnevan.midou.untils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像来源对话框：拍照(5001)、相册(5002)，再裁剪(5003)
 * 图片都放在应用的外部文件目录下，getCurrentUri 指向当前这张图片（file://），
 * 相机拿到的是它的 content:// 地址
 */
public class ImageDialog {

	public static final int CAMERA = 5001;
	public static final int GALLERY = 5002;
	public static final int CROP = 5003;

	/**
	 * Static and shared by every caller, so only one pending image exists at a time, and each new
	 * pick or copy overwrites it.
	 */
	private static Uri currentUri;

	/** 当前图片（拍照的输出、相册的拷贝、裁剪的结果） */
	public static Uri getCurrentUri() {
		return currentUri;
	}

	/** 选择图片来源 */
	public static void showImagePickDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("图片来源").setNegativeButton("取消", null)
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index: 0 is camera, anything else is the gallery.
						if (which == 0) {
							// 拍照的结果写到新文件里
							File file = newFile(activity);
							// Set before the camera starts, so the result handler knows which file
							// the camera wrote.
							currentUri = Uri.fromFile(file);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera app cannot write into this app's private directory
							// through a file path, so it gets a content URI plus a write grant.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, shared(activity, file));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							activity.startActivityForResult(intent, CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							// The chosen image's URI comes back in the result intent for GALLERY.
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, GALLERY);
						}
					}
				}).show();
	}

	/** 相册选的图片拷贝一份，之后在拷贝上裁剪 */
	public static void copyImageUri(Activity activity, Uri uri) {
		// Each call creates a new timestamped file, and earlier copies stay on disk.
		File file = newFile(activity);
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			currentUri = Uri.fromFile(file);
		} catch (Exception e) {
			// Any failure, including a stream that cannot be opened, leaves currentUri null, which
			// cropImageUri treats as nothing to crop.
			currentUri = null;
			LogUtil.d(activity, "拷贝图片失败：" + e);
		}
	}

	/** 裁剪成 width x height，结果写回同一个文件 */
	public static void cropImageUri(Activity activity, Uri uri, int width, int height) {
		// Assigned even when null, so getCurrentUri reflects a failed copy too.
		currentUri = uri;
		if (uri == null) {
			return; // 拷贝失败，没有可裁剪的图片
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri contentUri = shared(activity, new File(uri.getPath()));
		intent.setDataAndType(contentUri, "image/*");
		// The crop app reads and writes the same file, so it needs both grants.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 give a square crop box.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// return-data false with EXTRA_OUTPUT set to the source URI means the crop overwrites the
		// source file, so currentUri then points at the cropped result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, CROP);
	}

	/** 给相机用的 content:// 地址 */
	private static Uri shared(Activity activity, File file) {
		// The authority string has to match a FileProvider the app declares, or getUriForFile
		// throws.
		return FileProvider.getUriForFile(activity, "com.example.midou.fileprovider", file);
	}

	private static File newFile(Activity activity) {
		File dir = activity.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable.
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		// The millisecond timestamp keeps names unique unless two calls land in the same
		// millisecond.
		return new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
	}
}
