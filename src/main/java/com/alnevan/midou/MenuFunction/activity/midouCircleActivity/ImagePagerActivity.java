package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SimpleImageLoader;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.photoView.gestures.GestureDetector;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.photoView.gestures.OnGestureListener;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;

/**
 * 全屏看图：extra image_urls 为图片地址，image_index 为先显示的一张；点图关闭，双指缩放
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ActivityUtils.addActivity(this);
		SimpleImageLoader.init(getApplicationContext());

		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter(urls));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		// 只有一张时 index 可能越界，取最后一张
		index = Math.min(index, urls.length - 1);
		mPager.setCurrentItem(index);
		indicator.setText((index + 1) + "/" + urls.length);
	}

	/**
	 * 每页一张图
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		String[] urls;

		ImagePagerAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView image = new ZoomImageView(ImagePagerActivity.this);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls[position], image, ImageLoaderOptions.fadein_options4);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 可缩放、拖动的图片
	 */
	static class ZoomImageView extends ImageView implements OnGestureListener {
		private final Matrix matrix = new Matrix();
		private final GestureDetector detector;
		private float scale = 1f;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_CENTER);
			detector = new ScaleDragDetector(context);
			detector.setOnGestureListener(this);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			detector.onTouchEvent(ev);
			// 没有缩放时点一下照常关闭
			return scale > 1f || detector.isScaling() || super.onTouchEvent(ev);
		}

		@Override
		public void onDrag(float dx, float dy) {
			if (scale > 1f) {
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
			}
		}

		@Override
		public void onFling(float startX, float startY, float velocityX, float velocityY) {
		}

		@Override
		public void onScale(float scaleFactor, float focusX, float focusY) {
			float next = Math.max(1f, Math.min(3f, scale * scaleFactor));
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			matrix.postScale(next / scale, next / scale, focusX, focusY);
			scale = next;
			setImageMatrix(matrix);
		}
	}

	/**
	 * 双指缩放与单指拖动，交给 OnGestureListener
	 */
	static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector scaleDetector;
		private OnGestureListener listener;
		private float lastX, lastY;

		ScaleDragDetector(Context context) {
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			scaleDetector.onTouchEvent(ev);
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isScaling() && ev.getPointerCount() == 1) {
				listener.onDrag(ev.getX() - lastX, ev.getY() - lastY);
			}
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}
	}
}
