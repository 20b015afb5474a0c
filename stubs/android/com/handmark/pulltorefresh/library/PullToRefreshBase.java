// Stand-in for the pull-to-refresh library's PullToRefreshBase: a header, the refreshable view and a footer
// in a vertical LinearLayout. Pulling down at the top (or up at the bottom in Mode.BOTH) far enough and letting
// go shows the header (footer) refreshing and calls the OnRefreshListener; setRefreshing calls it too, with
// neither isShownHeader() nor isShownFooter() true. onRefreshComplete hides them again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * This stub has only two modes, while the library's Mode also has others, such as DISABLED
		 * and PULL_FROM_END.
		 */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	private final int refreshHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean scrollingWhileRefreshing;
	private boolean refreshing;
	/** 正在被拉出的头或尾 */
	private LoadingLayout pulling;
	/** 拉出后正在刷新的头或尾；setRefreshing 时为 null */
	private LoadingLayout shown;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context, "下拉刷新", "释放开始刷新");
		footer = new LoadingLayout(context, "上拉加载更多", "释放开始加载");
		refreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** 布局里写在里面的子 View 放进可刷新的 View */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		scrollingWhileRefreshing = allowScrollingWhileRefreshing;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart ? header : null, includeEnd ? footer : null);
	}

	public boolean isShownHeader() {
		return refreshing && shown == header;
	}

	public boolean isShownFooter() {
		return refreshing && shown == footer;
	}

	/** 不用拉动直接刷新：显示头部并回调监听 */
	public void setRefreshing(boolean doScroll) {
		// doScroll is ignored here: the header gets full height at once and the listener runs
		// inside this call. The library can instead scroll the header into view when doScroll is
		// true.
		if (!refreshing) {
			startRefreshing(null);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		shown = null;
		header.show(LoadingLayout.HIDDEN, 0);
		footer.show(LoadingLayout.HIDDEN, 0);
	}

	private void startRefreshing(LoadingLayout from) {
		refreshing = true;
		shown = from;
		(from == null ? header : from).show(LoadingLayout.REFRESHING, refreshHeight);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** 按手指移动的方向判断能拉出头还是尾 */
	private LoadingLayout pullTarget(float dy) {
		if (dy > touchSlop && isReadyForPullStart()) {
			return header;
		}
		if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
			return footer;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			pulling = pullTarget(ev.getY() - startY);
			break;
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return true;
		}
		float distance = Math.abs(ev.getY() - startY) / FRICTION;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null) {
				pulling = pullTarget(ev.getY() - startY);
			}
			if (pulling != null) {
				pulling.show(distance >= refreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL, (int) distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling != null && distance >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefreshing(pulling);
			} else if (pulling != null) {
				pulling.show(LoadingLayout.HIDDEN, 0);
			}
			pulling = null;
			return true;
		}
		return false;
	}

	/** 头部或尾部：按状态显示对应的文字 */
	static class LoadingLayout extends TextView implements ILoadingLayout {
		/**
		 * Here a header or footer is a plain TextView showing only its label, while the library's
		 * loading layouts also show an image and a progress indicator.
		 */
		static final int HIDDEN = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
		private final CharSequence[] labels = new CharSequence[4];
		private CharSequence lastUpdated;
		private int state = HIDDEN;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			setGravity(Gravity.CENTER);
			labels[PULL] = pullLabel;
			labels[RELEASE] = releaseLabel;
			labels[REFRESHING] = "正在加载...";
		}

		void show(int state, int height) {
			this.state = state;
			getLayoutParams().height = height;
			requestLayout();
			update();
		}

		private void update() {
			CharSequence label = labels[state];
			setText(label == null || lastUpdated == null ? label : label + "\n" + lastUpdated);
		}

		private void setLabel(int which, CharSequence label) {
			labels[which] = label;
			update();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			update();
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			setLabel(PULL, pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			setLabel(REFRESHING, refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			setLabel(RELEASE, releaseLabel);
		}
	}

	/** 把文字同时设给选中的头部和尾部 */
	private static class LoadingLayoutProxy implements ILoadingLayout {
		private final LoadingLayout[] layouts;

		LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
			layouts = new LoadingLayout[] { start, end };
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout l : layouts) {
				if (l != null) {
					l.setLastUpdatedLabel(label);
				}
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout l : layouts) {
				if (l != null) {
					l.setPullLabel(pullLabel);
				}
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout l : layouts) {
				if (l != null) {
					l.setRefreshingLabel(refreshingLabel);
				}
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout l : layouts) {
				if (l != null) {
					l.setReleaseLabel(releaseLabel);
				}
			}
		}
	}
}
