/*
 * Builds an 800 by 800 QR code from the Base64 form of "qrcodeIphone:" plus the stored phone
 * number, writes it as a JPEG into the app's files directory, and loads that file into the given
 * ImageView. If creation fails, the view is left unchanged.
 */
package com.alnevan.midou.Custom.Public;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

import java.io.File;

public class MakeScanImage {
	public static void makeScanImage(ImageView scanImage) {
		// The millisecond timestamp gives each call its own file, and this method never removes
		// earlier ones.
		String filePath = getFileRoot(PushApplication.context) + File.separator + "qr_" + System.currentTimeMillis()
				+ ".jpg";
		// With no stored number, concatenation puts the text "null" into the encoded payload.
		String mPhoneNum = SharedPreUtil.getString(PushApplication.context, CommonUtil.PHONE_NUMBER, null);
		String base64Encode = Base64Util.encryptBASE64("qrcodeIphone:" + mPhoneNum);

		boolean success = QRCodeUtil.createQRImage(base64Encode, 800, 800,
				null, filePath);
		if (success) {
			scanImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
	}
	private static String getFileRoot(Context context) {
		// Uses the app-specific external directory only when storage is mounted and that directory
		// is available; otherwise it uses internal storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}
}
