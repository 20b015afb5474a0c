/*
 * Feeds a ViewPager with banner images that seem to repeat without end: getCount reports
 * Integer.MAX_VALUE, and each page index is folded onto mBannerList with a modulo. Each page is a
 * new ImageView loaded from the entry's address through Universal Image Loader. Tapping a banner
 * of type 0 or 1 requests that story's details through NewStoryActivity's handlers.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;

import java.util.HashMap;
import java.util.List;

public class YoungPagerAdapter extends PagerAdapter {
	private List<WeakBean> mBannerList;
	/**
	 * Overwritten on every instantiateItem call, so it only reflects the most recently created
	 * page.
	 */
	int position;

	public YoungPagerAdapter(List<WeakBean> mBannerList) {
		super();
		this.mBannerList = mBannerList;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int mposition) {
		// The list must not be empty, since a modulo by zero throws ArithmeticException. For
		// example, with 5 banners, page 12 shows entry 12 % 5 = 2.
		position = mposition % mBannerList.size();
		// 对ViewPager页号求摸取出View列表中要显示的项
		final int itemPosition = position;

		System.out.println("初始化item...." + position);
		ImageView ad = new ImageView(PushApplication.context);
		ImageLoader.getInstance().displayImage(mBannerList.get(position).getAddress(), ad, round_options);

		/**
		 * 轮播图的item的点击实现跳转
		 * 
		 * */
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeakBean weakBean = mBannerList.get(itemPosition);
				int num = weakBean.getId();
				int type = weakBean.getType();
				// Only types 0 and 1 trigger a request, each passing its own type value. Any other
				// type ignores the tap.
				if (type == 0) {
					new NewStoryActivity.SearchStoryInfo(type).sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO + num, new HashMap<String, Object>());

				} else if (type == 1) {
					new NewStoryActivity.EveryStory(type).sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO + num, new HashMap<String, Object>());

				}
			}
		});

		((ViewPager) container).addView(ad);
		return ad;
	}

	/**
	 * The field initializer runs while the adapter is constructed, so these options exist before
	 * any instantiateItem call uses them.
	 */
	DisplayImageOptions round_options = new DisplayImageOptions.Builder()
			// 设置图片下载期间显示的图片
			.showImageOnLoading(R.drawable.no_bg)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			// 设置图片以如何的编码方式显示
			.imageScaleType(ImageScaleType.EXACTLY)
			// 设置图片的解码类型
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("销毁item...." + position);

		// Removes the ImageView returned by instantiateItem, matching the identity check in
		// isViewFromObject.
		container.removeView((View) object);
	}
}
