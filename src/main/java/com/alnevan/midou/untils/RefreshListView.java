/*
 * A ListView with a pull-down header and a pull-up footer, which appear as their padding follows
 * the drag and which report a refresh through OnRefresh. onTouchEvent turns the drag distance into
 * padding and into one state: 0 idle, 1 release to refresh, 2 refreshing. That state picks the
 * ViewFlipper child shown in both views. In state 2 drag handling is skipped until the caller
 * invokes completeRefresh, which hides both views and sets the state back to 0. A listener must be
 * set through setOnRefresh before a release past the threshold.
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

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header and footer share one state, so a drag at either end also changes the state tracked
	 * for the other.
	 */
	int state = 0;
	public static final int state_0 = 0;
	public static final int state_1 = 1;
	public static final int state_2 = 2;
	View mHeadView;
	ViewFlipper mHeadViewFlipper;
	View mfooterView;
	ViewFlipper mfooterViewFlipper;
	int mHeadViewHeight;
	int mfooterViewHeight;
	int startY;
	Boolean flag = true;
	private TextView mHeaderTimeView; // 上次刷新时间
 

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	/**
	 * The header must be added first, because addHeaderView sets the height that the footer reuses
	 * for its hidden padding.
	 */
	private void init() {
		addHeaderView(null);
		addFooterView(null);
		setOnScrollListener(this);
	}

	/**
	 * Ignores the given view and inflates its own header, hiding it above the list with a negative
	 * top padding equal to its dimension height.
	 */
	@Override
	public void addHeaderView(View v) {
		mHeadViewHeight = getResources().getDimensionPixelSize(
				R.dimen.lv_headver_height);
		mfooterViewHeight = mHeadViewHeight;
		mHeadView = inflate(getContext(), R.layout.headview, null);
		mHeadViewFlipper = (ViewFlipper) mHeadView.findViewById(R.id.vf);
		mHeaderTimeView = (TextView) mHeadView.findViewById(R.id.time);
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		super.addHeaderView(mHeadView);

	}

	/**
	 * Also ignores the given view; the footer is hidden by a negative bottom padding equal to the
	 * header height.
	 */
	@Override
	public void addFooterView(View v) {
		mfooterView = inflate(getContext(), R.layout.footerview, null);
		mfooterViewFlipper = (ViewFlipper) mfooterView.findViewById(R.id.vf2);
		mfooterView.setPadding(0, 0, 0, -mfooterViewHeight);
		super.addFooterView(mfooterView);

	}

	// 手指触摸到屏幕
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the list and neither view moves.
		if(state==state_2){
			return super.onTouchEvent(ev);
		}
		int dy;
		int paddingTop;
		int paddingBottom;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			flag = false;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			dy = (int) (ev.getY() - startY);

			// 头部刷新
			paddingTop = -mHeadViewHeight + dy / 3;
			// Padding follows a third of the drag, in integer steps. With a 150 px header, a 600
			// px drag down gives -150 + 200 = 50, which is past zero, so state 1; a 300 px drag
			// gives -50, so state 0. This acts only while the first row is visible.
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

			// 尾部刷新
			paddingBottom = -dy / 3 - mfooterViewHeight;
			// Dragging up makes dy negative. With a 150 px footer, a 600 px upward drag gives 200
			// - 150 = 50 of bottom padding and state 1. This acts only while the last row is
			// visible.
			if (getLastVisiblePosition() == (getCount() - 1)
					&& paddingBottom > -mfooterViewHeight) {
				mfooterView.setPadding(0, 0, 0, paddingBottom);
				if (paddingBottom < 0 && state != state_0) {
					state = state_0;
					footerChangeRefreshState(state);
				} else if (paddingBottom > 0 && state != state_1) {
					state = state_1;
					footerChangeRefreshState(state);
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
				// On release past zero the header stays fully shown, the state becomes 2 and the
				// listener is told; below zero the header hides again. At exactly zero the padding
				// and state stay as they were.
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

			// 尾部刷新
			paddingBottom = -dy / 3 - mfooterViewHeight;
			if (getLastVisiblePosition() == (getCount() - 1)
					&& paddingBottom > -mfooterViewHeight) {
				// The same release rule applies at the bottom, calling onbottomRefresh when the
				// footer was pulled past zero.
				if (paddingBottom < 0 ){
					state = state_0;
					mfooterView.setPadding(0, 0, 0, -mfooterViewHeight);
					footerChangeRefreshState(state);
				} else if (paddingBottom > 0 ) {
					state = state_2;
					mfooterView.setPadding(0, 0, 0, 0);
					onRefresh.onbottomRefresh();
					footerChangeRefreshState(state);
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

		public void onbottomRefresh();
	}

	/**
	 * Call this after the listener's work ends; it is the only path from state 2 back to 0, and it
	 * hides both views again.
	 */
	public void completeRefresh() {
		state = state_0;
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		mfooterView.setPadding(0, 0, 0, -mfooterViewHeight);
		headChangeRefreshState(state);
		footerChangeRefreshState(state);
	}

	/**
	 * The state value doubles as the flipper child index 0 to 2; any other value leaves the
	 * flipper unchanged.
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

	private void footerChangeRefreshState(int state) {
		switch (state) {
		case state_0:
			mfooterViewFlipper.setDisplayedChild(state);
			break;
		case state_1:
			mfooterViewFlipper.setDisplayedChild(state);
			break;
		case state_2:
			mfooterViewFlipper.setDisplayedChild(state);
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores its argument and shows the current clock time as HH:mm:ss followed by trailing
	 * spaces.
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
