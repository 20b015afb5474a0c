/*
 * ListView with a "load more" footer. Loading starts when the footer is clicked, or when scrolling
 * comes to rest with the last position visible. startLoadMore ignores the request unless loading
 * is enabled and none is in progress. It then shows a loading label and calls the listener.
 * stopLoadMore resets the label and allows the next load.
 */
package com.alnevan.midou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 只能上拉加载更多的 ListView：滑到底部或点击底部的“查看更多”时回调 onLoadMore，加载完调用 stopLoadMore
 */
public class XListViewDown extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mFooterView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore; it blocks repeated requests.
	 */
	private boolean mPullLoading;

	public XListViewDown(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListViewDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is added non-selectable and sits at the last position.
		addFooterView(mFooterView, null, false);
		// The view listens to its own scrolling; a later setOnScrollListener from a caller would
		// replace this and end scroll-triggered loading.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一项时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
