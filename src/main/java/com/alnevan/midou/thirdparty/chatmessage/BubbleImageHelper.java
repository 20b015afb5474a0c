/*
 * Clips a bitmap to the shape of a bubble drawable, for example a chat image drawn inside its
 * speech bubble. One instance is kept, holding the application context.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 把图片裁成聊天气泡的形状
 */
public class BubbleImageHelper {

	private static BubbleImageHelper instance;
	private Context context;

	private BubbleImageHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BubbleImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BubbleImageHelper(context);
		}
		return instance;
	}

	/** 先画气泡背景，再以 SRC_IN 画图片，只留气泡内的部分；图片为 null 时返回 null */
	public Bitmap getBubbleImageBitmap(Bitmap bitmap, int backgroundResourceID) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel, so the area outside the bubble stays transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Drawable bubble = context.getResources().getDrawable(backgroundResourceID);
		// The bubble is stretched to exactly the bitmap's width and height.
		bubble.setBounds(0, 0, width, height);
		bubble.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN keeps image pixels only where the bubble has already drawn non-transparent
		// pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
