/*
 * Lets the user pick images from the gallery, with multi-select, or from the camera, and turns
 * each result into a local File. The host is expected to forward its onActivityResult and
 * onSaveInstanceState calls here, and then call flushBundle once the callback can accept files.
 * New files are added to selectsPhotos, and the callback receives only that batch, so
 * selectsPhotos keeps growing until PhotoGridManager removes entries. Files restored from saved
 * state wait in restored and only join selectsPhotos when flushBundle runs.
 */
package com.alnevan.midou.view.likeWechatPic;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图：从相册（可多选）或相机取图，存成文件后回调 OnPhotoPickFinsh（只给本次新选的）。
 * 已选的文件在 getSelectsPhotos 里，屏幕重建时从 savedInstanceState 恢复，flushBundle 时再回调一次
 */
public class PhotoPickManger {

	public enum Mode {
		/** 像微信一样：相册多选，也可拍照 */
		AS_WEIXIN_IMGCAPTRUE
	}

	public interface OnPhotoPickFinsh {
		void onPhotoPick(List<File> list);
	}

	private String tag;
	private Activity activity;
	private OnPhotoPickFinsh onPhotoPickFinsh;
	private ArrayList<File> selectsPhotos = new ArrayList<>();
	/**
	 * Paths read from the saved Bundle. They stay out of selectsPhotos until flushBundle, so
	 * getSelectsPhotos is empty before that call.
	 */
	private ArrayList<File> restored = new ArrayList<>();
	/**
	 * Caps the files accepted from one result, not the running total in selectsPhotos.
	 */
	private int returnFileCount = 9;
	private int requestCode;

	public PhotoPickManger(String tag, Activity activity, Bundle savedInstanceState,
			OnPhotoPickFinsh onPhotoPickFinsh) {
		this.tag = tag;
		this.activity = activity;
		this.onPhotoPickFinsh = onPhotoPickFinsh;
		// Keeping the low 8 bits of the tag's hash puts the code between 0x5000 and 0x50FF, so
		// that onActivityResult can ignore results meant for other requests.
		this.requestCode = 0x5000 + (tag.hashCode() & 0xff);
		if (savedInstanceState != null) {
			ArrayList<String> paths = savedInstanceState.getStringArrayList(tag);
			if (paths != null) {
				for (String path : paths) {
					restored.add(new File(path));
				}
			}
		}
	}

	public void setOnPhotoPickFinsh(OnPhotoPickFinsh onPhotoPickFinsh) {
		this.onPhotoPickFinsh = onPhotoPickFinsh;
	}

	/** 这次最多返回几张 */
	public void setReturnFileCount(int returnFileCount) {
		this.returnFileCount = returnFileCount;
	}

	/** 已选的图片文件（和九宫格共用，删图时从这里移除） */
	public List<File> getSelectsPhotos() {
		return selectsPhotos;
	}

	public void start(Mode mode) {
		if (returnFileCount <= 0) {
			return;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		// Multi-select is requested only when more than one file may come back. A limit of 1 asks
		// for a single image.
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, returnFileCount > 1);
		Intent chooser = Intent.createChooser(pick, "选择图片");
		// EXTRA_INITIAL_INTENTS puts the camera into the same chooser as the gallery pickers. Both
		// come back with this requestCode.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
		activity.startActivityForResult(chooser, requestCode);
	}

	/** 把恢复出来的已选图片交给回调 */
	public void flushBundle() {
		if (restored.isEmpty()) {
			return;
		}
		// The batch is copied before restored is cleared, and clearing it makes a second
		// flushBundle call do nothing.
		ArrayList<File> files = new ArrayList<>(restored);
		restored.clear();
		selectsPhotos.addAll(files);
		if (onPhotoPickFinsh != null) {
			onPhotoPickFinsh.onPhotoPick(files);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another requestCode, a cancelled result, or no data intent are ignored, so
		// the host can forward every result here.
		if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		ArrayList<File> files = new ArrayList<>();
		Bitmap photo = data.getParcelableExtra("data");
		if (photo != null) {
			// 相机没给输出地址时只返回缩略图
			File file = newFile(0);
			try {
				OutputStream out = new FileOutputStream(file);
				// The camera thumbnail is written as JPEG at quality 90. If compressing or closing
				// fails, the file is left out of this result.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				files.add(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<Uri> uris = new ArrayList<>();
			ClipData clip = data.getClipData();
			// Multi-select results come back as ClipData, while a single pick comes back through
			// getData. The ClipData is checked first.
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
			// Stops once the limit is reached. A URI that fails to copy adds nothing, so a later
			// URI can still fill its place: with a limit of 3 and 5 URIs where the second fails,
			// files 1, 3 and 4 are kept.
			for (int i = 0; i < uris.size() && files.size() < returnFileCount; i++) {
				File file = toFile(uris.get(i), i);
				if (file != null) {
					files.add(file);
				}
			}
		}
		// If nothing could be read, neither the list nor the callback changes.
		if (files.isEmpty()) {
			return;
		}
		selectsPhotos.addAll(files);
		if (onPhotoPickFinsh != null) {
			onPhotoPickFinsh.onPhotoPick(files);
		}
	}

	/** file: 直接用，content: 复制到缓存目录 */
	private File toFile(Uri uri, int index) {
		// file: URIs are used in place and not copied. Any other scheme is copied through the
		// ContentResolver.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		File file = newFile(index);
		// try-with-resources closes both streams. If openInputStream or the copy fails, null is
		// returned and the half-written file stays in the cache folder.
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File newFile(int index) {
		File dir = new File(activity.getCacheDir(), tag);
		dir.mkdirs();
		// The name combines the current millisecond with the index. The index keeps names in one
		// batch apart, since they often share the same millisecond.
		return new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
	}

	public void onSaveInstanceState(Bundle outState) {
		ArrayList<String> paths = new ArrayList<>();
		for (File file : selectsPhotos) {
			paths.add(file.getAbsolutePath());
		}
		// The Bundle key is the tag, which the constructor reads back. Only selectsPhotos is
		// saved, so restored entries that were never flushed are not written.
		outState.putStringArrayList(tag, paths);
	}
}
