package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看大图：从聊天里图片缩略图的位置放大到全屏，点一下关闭
 * extras：pic（图片地址），locationX, locationY, width, height（缩略图在屏幕上的位置和大小），iscome（"1" 收到的，"2" 发出的）
 */
public class ShowPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		Intent intent = getIntent();
		final ImageView pic = (ImageView) findViewById(R.id.show_pic);
		String path = intent.getStringExtra("pic");
		ImageLoader.getInstance().displayImage(path.startsWith("/") ? "file://" + path : path, pic, ImageLoaderOptions.fadein_options);

		int x = intent.getIntExtra("locationX", 0);
		int y = intent.getIntExtra("locationY", 0);
		int width = intent.getIntExtra("width", 0);
		int height = intent.getIntExtra("height", 0);
		int screenW = getResources().getDisplayMetrics().widthPixels;
		int screenH = getResources().getDisplayMetrics().heightPixels;
		if (width > 0 && height > 0) {
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation((float) width / screenW, 1f, (float) height / screenH, 1f));
			set.addAnimation(new TranslateAnimation(x, 0, y, 0));
			set.setDuration(300);
			pic.startAnimation(set);
		}
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
