/*
 * ListView subclass that lets a row be dragged by its move_rl child. The intercept step claims a
 * DOWN that lands on a visible handle, remembers the row and dims it. From then on onTouchEvent
 * consumes the gesture and scrolls when the finger nears the top or bottom. On release it reports
 * data positions, with header rows subtracted, to the DropListener, which reorders the data.
 * Dragging starts only when a listener is set and dragging is enabled; otherwise events pass
 * straight to ListView.
 */
package com.alnevan.midou.view.DragView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.midou.R;

/**
 * 可拖动排序的列表：按住行里的拖动把手(move_rl)上下拖，松手时回调 DropListener.drop(from, to)，
 * 由回调去调换数据；拖动中被拖的行变半透明。没按在把手上时和普通 ListView 一样（点击、长按、滚动）
 */
public class DragSortListView extends ListView {

	private DropListener mDropListener;
	private boolean mDragEnabled = true;
	/** 正在拖的行，-1 表示没在拖 */
	private int mFrom = INVALID_POSITION;
	private View mDragView;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragEnabled && mDropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && onHandle(position, (int) ev.getX(), (int) ev.getY())) {
				mFrom = position;
				mDragView = getChildAt(position - getFirstVisiblePosition());
				mDragView.setAlpha(0.5f);
				// Returning true takes over the gesture, so the row's click and long-click do not
				// fire.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 点是否落在该行可见的 move_rl 上 */
	private boolean onHandle(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.move_rl);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// 把手的坐标换算到列表里
		for (View v = (View) handle.getParent(); v != row && v != null; v = (View) v.getParent()) {
			rect.offset(v.getLeft(), v.getTop());
		}
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 拖到边上时滚动列表
			int y = (int) ev.getY();
			// Edge zones are one eighth of the list height: in an 800 px list, a finger above 100
			// px scrolls up by 50 px on each move event.
			int edge = getHeight() / 8;
			if (y < edge) {
				smoothScrollBy(-edge / 2, 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(edge / 2, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int to = dropPosition((int) ev.getY());
			// Both from and to exclude header rows before reaching the listener.
			int from = mFrom - getHeaderViewsCount();
			// Drag state is cleared and the row's alpha restored before the listener runs.
			stopDrag();
			mDropListener.drop(from, to);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Every event of an active drag is consumed.
		return true;
	}

	/** 松手处对应的行，超出首尾时取首尾行 */
	private int dropPosition(int y) {
		// Probing at half the width finds the row under the finger wherever it is horizontally.
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		int count = getCount() - getFooterViewsCount();
		// Clamps into the data rows. With 1 header, 10 data rows and 1 footer, getCount is 12 and
		// count is 11, so the position is held to 1..10 and reported as 0..9.
		return Math.max(getHeaderViewsCount(), Math.min(position, count - 1)) - getHeaderViewsCount();
	}

	private void stopDrag() {
		if (mDragView != null) {
			mDragView.setAlpha(1f);
			mDragView = null;
		}
		mFrom = INVALID_POSITION;
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
