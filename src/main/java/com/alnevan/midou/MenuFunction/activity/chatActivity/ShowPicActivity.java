package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;

/**
 * 聊天里的图片全屏看：从小图的位置（locationX、locationY、width、height）放大出来；
 * pic 为图片，iscome "1" 是收到的网络图片，"2" 是自己发的本地文件；点一下关闭
 */
public class ShowPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.addActivity(this);
		final ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		String pic = getIntent().getStringExtra("pic");
		if ("2".equals(getIntent().getStringExtra("iscome")) && pic != null && pic.startsWith("/")) {
			pic = "file://" + pic;
		}
		ImageLoader.getInstance().displayImage(pic, image, ImageLoaderOptions.fadein_options4);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image.post(new Runnable() {
			@Override
			public void run() {
				zoomIn(image);
			}
		});
	}

	/** 从小图所在的位置放大到全屏 */
	private void zoomIn(ImageView image) {
		int w = getIntent().getIntExtra("width", 0);
		int h = getIntent().getIntExtra("height", 0);
		if (w <= 0 || h <= 0 || image.getWidth() == 0 || image.getHeight() == 0) {
			return;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation((float) w / image.getWidth(), 1f, (float) h / image.getHeight(), 1f));
		set.addAnimation(new TranslateAnimation(getIntent().getIntExtra("locationX", 0), 0,
				getIntent().getIntExtra("locationY", 0), 0));
		set.setDuration(300);
		image.startAnimation(set);
	}
}
