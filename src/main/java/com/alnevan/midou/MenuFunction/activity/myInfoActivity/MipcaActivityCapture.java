/*
 * Scans a QR code by photographing it: onCreate starts the camera once, writing to a private file,
 * and onActivityResult decodes that photo with ZXing. When started for a result, it returns the
 * decoded text and a 200-pixel-wide bitmap. Otherwise it Base64-decodes the text and treats it as
 * a contact card when it starts with CARD. For a card it opens the friend's info screen, or
 * reports the user's own code. Other text is shown as a toast. Every path finishes the activity.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.Base64Coder;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍下二维码，解析出内容
 * 为结果打开时把 result 和 bitmap 交回；否则好友的二维码名片打开好友信息界面
 */
public class MipcaActivityCapture extends Activity {

	/**
	 * Request code for the one camera launch.
	 */
	private static final int TAKE_PHOTO = 1;
	/** 二维码名片的前缀，见 MakeScanImage */
	private static final String CARD = "qrcodeIphone:";
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.addActivity(this);
		// After recreation the camera is already running, so only the URI is restored and no
		// second camera launch happens.
		if (savedInstanceState != null && savedInstanceState.getParcelable("photoUri") != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			return;
		}
		File dir = getExternalFilesDir(null);
		// Falls back to the internal files dir when getExternalFilesDir returns null.
		File file = new File(dir == null ? getFilesDir() : dir, "scan_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera gets a FileProvider content URI and a write grant, because it cannot write to
		// the private file by path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.example.midou.fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled photo or an unexpected request code ends the activity silently.
		if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK) {
			finish();
			return;
		}
		// decodeFile returns null if the camera wrote nothing or the file is unreadable.
		Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath());
		if (bitmap == null && data != null && data.getExtras() != null) {
			// Falls back to the "data" extra, the small thumbnail some camera apps return.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// A null result means no photo at all or no QR code found.
		String result = bitmap == null ? null : decode(bitmap);
		LogUtil.d(this, "扫描结果：" + result);
		if (result == null) {
			ToastUtil.showToast(PushApplication.context, "未发现二维码");
			finish();
			return;
		}
		// getCallingActivity is non-null only when the caller used startActivityForResult.
		if (getCallingActivity() != null) {
			Intent back = new Intent();
			back.putExtra("result", result);
			// Scales to width 200 and keeps the aspect ratio with integer math: 1000x1500 gives
			// 200 * 1500 / 1000 = 300, so 200x300.
			back.putExtra("bitmap", Bitmap.createScaledBitmap(bitmap, 200, 200 * bitmap.getHeight() / bitmap.getWidth(), true));
			setResult(RESULT_OK, back);
			finish();
			return;
		}
		String text;
		try {
			// If Base64 decoding throws, the raw scanned text is used instead.
			text = Base64Coder.decode(result);
		} catch (Exception e) {
			text = result;
		}
		if (text.startsWith(CARD)) {
			// The rest after the prefix is the phone: "qrcodeIphone:123" gives "123".
			String phone = text.substring(CARD.length());
			// If no phone is stored, the default is null, equals returns false, and the code is
			// handled as a friend's card.
			if (phone.equals(SharedPreUtil.getString(PushApplication.context, CommonUtil.PHONE_NUMBER, null))) {
				ToastUtil.showToast(PushApplication.context, "这是您自己的二维码");
			} else {
				// 好友的二维码名片：打开好友信息
				Intent intent = new Intent(this, BestFriendsMessageActivity.class);
				intent.putExtra("friendPhone", phone);
				startActivity(intent);
			}
		} else {
			// Shows the raw scanned result, not the decoded text.
			ToastUtil.showToast(PushApplication.context, result);
		}
		finish();
	}

	/** 用 zxing 解析图片里的二维码，没有时返回 null */
	public static String decode(Bitmap bitmap) {
		// Reads every ARGB pixel row by row into one int array of width * height entries, as
		// RGBLuminanceSource expects.
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		// TRY_HARDER makes ZXing search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binary, hints).getText();
		} catch (Exception e) {
			// Any ZXing failure, such as no code found or a bad checksum, becomes null.
			return null;
		}
	}
}
