/*
 * Renders text as a QR code bitmap with ZXing, can stamp a centred logo on it, and writes the
 * result as a JPEG file. createQRImage turns the encoded BitMatrix into a black-and-white pixel
 * array and passes the bitmap to addLogo when a logo is given. It returns the result of compress;
 * any exception is printed and reported as false.
 */
package com.alnevan.midou.Custom.Public;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片并保存到文件
 */
public class QRCodeUtil {

	/**
	 * @param content 二维码内容
	 * @param logo    中间的小图，可以为 null
	 * @param path    保存的文件
	 * @return 是否成功
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String path) {
		try {
			// Null or empty content returns false before any encoding or file work.
			if (content == null || "".equals(content)) {
				return false;
			}
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 2);
			// Error correction level H lets the code still scan with part of it covered, which
			// leaves room for the centre logo; MARGIN 2 sets the quiet border in modules.
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// The pixel array is row-major: with widthPix 200, the module at x=3, y=2
					// lands at index 2*200+3 = 403.
					pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			FileOutputStream out = new FileOutputStream(path);
			// Quality 100 is the highest JPEG setting; the stream is closed only when compress
			// returns normally.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 在二维码中间画上 logo（占五分之一） */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int w = src.getWidth(), h = src.getHeight();
		// The logo is scaled to one fifth of the code's width. For a 500 px code and a 200 px
		// logo, scale = 500/5/200 = 0.5, so the logo is drawn 100 px wide.
		float scale = w * 1.0f / 5 / logo.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		// Scaling about the centre, then drawing the logo centred in unscaled coordinates, keeps
		// it centred after scaling. The same factor on both axes keeps its aspect ratio.
		canvas.scale(scale, scale, w / 2f, h / 2f);
		canvas.drawBitmap(logo, (w - logo.getWidth()) / 2f, (h - logo.getHeight()) / 2f, null);
		return bitmap;
	}
}
