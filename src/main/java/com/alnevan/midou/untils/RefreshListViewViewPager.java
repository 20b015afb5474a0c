/*
 * A ListView with a pull-down refresh header, followed by a second fixed header inflated from a
 * body layout. onTouchEvent maps the drag distance to the refresh header's top padding and to a
 * state shown by its ViewFlipper: 0 idle, 1 release to refresh, 2 refreshing. Releasing past the
 * threshold calls ontopRefresh. In state 2 drag handling is skipped until completeRefresh hides
 * the header and sets the state back to 0.
 */
package com.alnevan.midou.untils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.midou.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListViewViewPager extends ListView implements
		AbsListView.OnScrollListener {

	int state = 0;
	View mHeadView;
	View mPagerView;
	ViewFlipper mHeadViewFlipper;
	int mHeadViewHeight;
	int startY;
	Boolean flag = true;
	private TextView mHeaderTimeView; // 上次刷新时间
	public static final int state_0 = 0;
	public static final int state_1 = 1;
	public static final int state_2 = 2;

	public RefreshListViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListViewViewPager(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The refresh header is added first so that it sits above the pager view in the list.
		addHeaderView(getHeadView());
		addHeaderView(getPagerView());
		setOnScrollListener(this);
	}

	private View getHeadView() {
		mHeadViewHeight = getResources().getDimensionPixelSize(
				R.dimen.lv_headver_height);
		mHeadView = inflate(getContext(), R.layout.headview, null);
		mHeadViewFlipper = (ViewFlipper) mHeadView.findViewById(R.id.vf);
		mHeaderTimeView = (TextView) mHeadView.findViewById(R.id.time);
		// Pushes the header up by its full height so that it starts hidden.
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		return mHeadView;

	}

	// 用于填装我们的vpager
	private View getPagerView() {
		mPagerView = inflate(getContext(), R.layout.body_layout, null);
		return mPagerView;
	}

	// 手指触摸到屏幕
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches reach the list unchanged.
		if(state==state_2){
			return super.onTouchEvent(ev);
		}
		int dy;
		int paddingTop;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			flag = false;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			dy = (int) (ev.getY() - startY);

			// 头部刷新
			paddingTop = -mHeadViewHeight + dy / 3;
			// A third of the drag is added to the padding. With a 150 px header, a 450 px drag
			// down gives -150 + 150 = 0, the threshold edge; any further drag gives state 1. This
			// acts only at the top of the list.
			if (paddingTop > -mHeadViewHeight
					&& getFirstVisiblePosition() == 0) {
				mHeadView.setPadding(0, paddingTop, 0, 0);
				if (paddingTop > 0 && state != state_1) {
					state = state_1;
					headChangeRefreshState(state);
				} else if (paddingTop < 0 && state != state_0) {
					state = state_0;
					headChangeRefreshState(state);
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			flag = false;
			dy = (int) (ev.getY() - startY);

			// 头部刷新
			paddingTop = -mHeadViewHeight + dy / 3;
			if (paddingTop > -mHeadViewHeight
					&& getFirstVisiblePosition() == 0) {
				// Past zero on release, the header stays fully shown, the state becomes 2 and the
				// listener runs; below zero the header hides. At exactly zero nothing changes.
				if (paddingTop > 0 ){
					mHeadView.setPadding(0, 0, 0, 0);
					state = state_2;
					onRefresh.ontopRefresh();
					headChangeRefreshState(state);
				} else if (paddingTop < 0 ){
					mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
					state = state_0;
					headChangeRefreshState(state);
				}
			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		if (!flag) {
			flag = true;
		}
		super.setOnItemClickListener(l);
	}

	private OnRefresh onRefresh; 

	public void setOnRefresh(OnRefresh onRefresh) {
		this.onRefresh = onRefresh;
	}

	public interface OnRefresh {
		public void ontopRefresh();

	}

	/**
	 * Must be called after the refresh work ends; it is the only path from state 2 back to 0.
	 */
	public void completeRefresh() {
		state = state_0;
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		headChangeRefreshState(state);
	}

	/**
	 * The state is used directly as the flipper child index, 0 to 2.
	 */
	private void headChangeRefreshState(int state) {
		switch (state) {
		case state_0:
			mHeadViewFlipper.setDisplayedChild(state);
			break;
		case state_1:
			mHeadViewFlipper.setDisplayedChild(state);
			break;
		case state_2:
			mHeadViewFlipper.setDisplayedChild(state);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the current clock time as HH:mm:ss with trailing spaces; the argument is not used.
	 */
	@SuppressLint("SimpleDateFormat") 
	public void setRefreshTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss     ");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis()); 
		// 获取格式化后的时间
		String str = formatter.format(curDate); 
		
		mHeaderTimeView.setText(str);
	}

}
