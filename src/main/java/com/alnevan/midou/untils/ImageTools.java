/*
 * Image helpers: a blocking HTTP download decoded into a bitmap, a box blur returned as a
 * drawable, and a scaling wrapper. The blur works on a packed ARGB int array. It alternates row
 * passes with a transposing write, so one helper handles both directions.
 */
package com.alnevan.midou.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import android.content.res.Resources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络取图、模糊、缩放
 */
public class ImageTools {

	/** 模糊半径和次数 */
	private static final int RADIUS = 10;
	private static final int ITERATIONS = 7;

	/** 下载网络图片，要在子线程调用；失败返回 null */
	public static Bitmap returnBitmap(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 10 seconds; the exception is caught and
			// null is returned.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both success and failure; the bitmap has already been decoded from the
			// stream before it is closed.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 盒子模糊（横竖各做 ITERATIONS 次），用作背景 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		// The first call blurs rows and writes them transposed, as a height-by-width array, into
		// outPixels. The second call treats those as rows of length height, which blurs the
		// original columns and transposes back into inPixels. After the loop the result is in
		// inPixels in the original layout.
		for (int i = 0; i < ITERATIONS; i++) {
			blur(inPixels, outPixels, width, height, RADIUS);
			blur(outPixels, inPixels, height, width, RADIUS);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		// Resources.getSystem() supplies system display metrics for the drawable's density.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** 按行做一遍横向均值，结果转置写入 out，两次调用即横竖各一遍 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// Sliding-window mean. The sum for the first pixel is built with edge clamping. Then, for
		// each x, the pixel leaving on the left is subtracted and the one entering on the right is
		// added. With radius 10 the window is 21 pixels wide, so each channel is its window sum
		// divided by 21.
		int widthMinus1 = width - 1;
		int tableSize = 2 * radius + 1;
		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			// Output is transposed: input row y becomes output column y, advancing by height per
			// pixel.
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
						| ((tg / tableSize) << 8) | (tb / tableSize);
				// Indices past either end of the row are clamped to the first or last pixel, which
				// repeats the edge colour.
				int rgb1 = in[inIndex + Math.min(x + radius + 1, widthMinus1)];
				int rgb2 = in[inIndex + Math.max(x - radius, 0)];
				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				outIndex += height;
			}
			inIndex += width;
		}
	}

	/**
	 * Limits x to the inclusive range a to b.
	 */
	private static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
