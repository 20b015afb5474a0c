/*
 * Shows a fixed sequence of full-screen guide images in a ViewPager, plus a dismiss button that
 * becomes visible on the last page and closes the screen without a transition.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.midou.R;

/**
 * 第一次进入咪豆页面的引导：几页说明，最后一页点“我知道了”关闭
 */
public class MiDOuGuidPagerActiviy extends Activity {

	/**
	 * The page count and order come from this array; adding a drawable adds a page, and the button
	 * logic adapts through pages.length.
	 */
	private int[] pages = { R.drawable.midou_guide_one, R.drawable.midou_guide_two, R.drawable.midou_guide_three };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midou_guide_pager);
		final View know = findViewById(R.id.midou_guide_know);
		ViewPager pager = (ViewPager) findViewById(R.id.midou_guide_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity
				// comparison is enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(MiDOuGuidPagerActiviy.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(pages[position]);
				// The view must be added to the container here; the pager does not add it, so the
				// page would stay blank.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page's view when the pager drops it, paired with the addView above.
				container.removeView((View) object);
			}
		});
		// onPageSelected does not fire for the first page on load, so the button's starting
		// visibility comes from the layout.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示“我知道了”
				know.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0, 0 turns off the exit animation for this finish.
				overridePendingTransition(0, 0);
			}
		});
	}
}
