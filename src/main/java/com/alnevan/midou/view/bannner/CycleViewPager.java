/*
 * Fragment that builds a ViewPager with an overlaid row of indicator dots and shows image views
 * supplied by the caller. In cycle mode the caller adds one extra view at each end. toInfoPosition
 * maps pages back to real items, and when scrolling settles on an extra end page the pager jumps
 * without animation to the real page it copies. Automatic paging is a runnable posted on the main
 * looper every time milliseconds, and it reposts itself while enabled. Data and options may be set
 * before or after the view exists; onCreateView applies whatever was stored.
 */
package com.alnevan.midou.view.bannner;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图。循环时 views 比 infos 首尾各多一张（最后一张放最前，第一张放最后），
 * 滑到多出的那张时无动画跳回对应的真实页；setWheel(true) 时每 time 毫秒自动翻一页
 */
public class CycleViewPager extends Fragment {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Pages shown by the pager, including the two extra end pages in cycle mode.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	/**
	 * Real banner items, one per indicator dot.
	 */
	private List<ADInfo> infos = new ArrayList<>();
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	private boolean indicatorCenter = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Stops reposting once wheel mode is off, the view is destroyed, or there are fewer
			// than two pages.
			if (viewPager == null || !isWheel || imageViews.size() < 2) {
				return;
			}
			// Example in cycle mode with 3 infos and 5 views: from page 3, next is 4, the copy of
			// item 0, shown with animation, and the idle listener then jumps to page 1. If page 4
			// is still current here, next is 5, which is not below 5, so the pager jumps straight
			// to page 1.
			int next = viewPager.getCurrentItem() + 1;
			if (next >= imageViews.size()) {
				// 停在了多出的最后一张上，先跳回真实的第一张
				viewPager.setCurrentItem(isCycle ? 1 : 0, false);
			} else {
				viewPager.setCurrentItem(next, true);
			}
			// Reposting keeps the cycle going until setWheel(false) or onDestroyView removes it.
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		layout.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		layout.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(toInfoPosition(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 停稳在多出的首尾页时，换到它所代表的真实页
				if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
					int current = viewPager.getCurrentItem();
					if (current == 0) {
						// Page 0 copies the last real item, found at size minus 2: with 5 views it
						// jumps to page 3.
						viewPager.setCurrentItem(imageViews.size() - 2, false);
					} else if (current == imageViews.size() - 1) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		// Applies data given through setData before the view existed.
		if (!imageViews.isEmpty()) {
			bindData();
		}
		if (indicatorCenter) {
			setIndicatorCenter();
		}
		// Restarts the timer, dropping any earlier post.
		setWheel(isWheel);
		return layout;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * views 是要显示的图片，循环时首尾各多一张；list 是真实的广告，点击时回调其中对应的一条
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		// Both lists are copied, so later changes to the caller's lists do not reach the pager.
		imageViews = new ArrayList<>(views);
		infos = new ArrayList<>(list);
		mImageCycleViewListener = listener;
		// Before onCreateView the data is only stored.
		if (viewPager != null) {
			bindData();
		}
	}

	private void bindData() {
		for (int i = 0; i < imageViews.size(); i++) {
			final int position = i;
			// Each listener captures its page index and converts it to an info position at click
			// time.
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						int infoPosition = toInfoPosition(position);
						mImageCycleViewListener.onImageClick(infos.get(infoPosition), infoPosition, v);
					}
				}
			});
		}
		indicatorLayout.removeAllViews();
		// Dots are 8 dp with half-size side margins and full-size top and bottom margins: at
		// density 2 they are 16 px, with 8 px on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < infos.size(); i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size, size / 2, size);
			indicatorLayout.addView(dot, params);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// Starts on page 1, the first real item, only when cycle mode has the extra views;
		// otherwise it starts on page 0.
		int first = isCycle && imageViews.size() > infos.size() ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		setIndicator(toInfoPosition(first));
	}

	/** 页号转成 infos 里的位置 */
	private int toInfoPosition(int page) {
		// An empty info list returns 0, avoiding a modulus by zero below.
		if (infos.isEmpty()) {
			return 0;
		}
		// Example with 3 infos and 5 views: page 0 gives -1, then (-1 + 3) % 3 = 2, the last item;
		// page 4 gives 3, then 0, the first item; page 2 gives 1.
		int position = isCycle && imageViews.size() > infos.size() ? page - 1 : page;
		return (position + infos.size()) % infos.size();
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white and the rest semi-transparent white; every dot gets
			// a new drawable on each call.
			dot.setColor(i == selected ? Color.WHITE : Color.parseColor("#80ffffff"));
			indicatorLayout.getChildAt(i).setBackground(dot);
		}
	}

	/** 是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first leaves at most one pending post, so repeated calls do not speed up
		// paging.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 自动轮播的间隔，毫秒 */
	public void setTime(int time) {
		this.time = time;
		// Reapplies the current wheel state, so the new interval counts from now.
		setWheel(isWheel);
	}

	/** 指示点放到底部中间（默认在右下） */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		// Before the view exists only the flag is set, and onCreateView applies it.
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			indicatorLayout.setLayoutParams(params);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops automatic paging; nulling viewPager also makes any runnable still pending return
		// without acting.
		handler.removeCallbacks(runnable);
		viewPager = null;
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the image views themselves.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViews.get(position);
			// A view may still have a parent, and addView throws for a view that already has one,
			// so it is detached first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
