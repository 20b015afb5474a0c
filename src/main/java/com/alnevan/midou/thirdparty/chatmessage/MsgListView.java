/*
 * Chat-history list view that adds a hidden "loading" header and an optional "load more" footer.
 * Touch handling records where a gesture starts. On release, it fires onRefresh once if the finger
 * moved down far enough while the first position was showing. The header then stays visible, and
 * further pulls are ignored until stopRefresh is called. Clicking the footer calls onLoadMore.
 * Both paths share the listener set with setXListViewListener, which may be absent.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天记录列表：在顶部下拉松手后 onRefresh（加载更早的消息），
 * 打开 setPullLoadEnable 时底部"加载更多"点击后 onLoadMore
 */
public class MsgListView extends ListView {

	/** 下拉超过这个距离(dp)松手才刷新 */
	private static final int PULL_DP = 60;

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mRefreshing;
	/**
	 * -1 marks that no down event has been recorded, so an UP that has no matching DOWN never
	 * triggers a refresh.
	 */
	private float mDownY = -1;

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("正在加载...");
		mHeader.setVisibility(View.GONE);
		// The header is added non-selectable and occupies list position 0 even while gone, which
		// the getFirstVisiblePosition() check relies on.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("加载更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooter, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float pull = ev.getY() - mDownY;
			// Converts the dp threshold to pixels: at density 2.0, 60 dp becomes 120 px, so the
			// drag must exceed 120 px.
			float limit = PULL_DP * getResources().getDisplayMetrics().density;
			// CANCEL shares this branch only so that mDownY gets reset; the action check keeps a
			// cancelled gesture from refreshing.
			if (mDownY >= 0 && !mRefreshing && pull > limit && getFirstVisiblePosition() == 0
					&& ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			mDownY = -1;
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
