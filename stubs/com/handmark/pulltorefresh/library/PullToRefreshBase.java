// Stands in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh): a layout around a refreshable view that calls its OnRefreshListener when pulled down from the top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes exist here, while the library also has pull-from-end, both and
	 * manual-refresh-only modes.
	 */
	public enum Mode { DISABLED, PULL_FROM_START }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int touchSlop;
	private final int refreshDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first row at the top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		// Jumps back at once here, while the library scrolls back smoothly and hides its loading
		// header.
		scrollTo(0, 0);
	}

	private boolean pullAllowed() {
		return mode != Mode.DISABLED && !refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pullAllowed()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			return downY >= 0 && event.getY() - downY > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullAllowed()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? event.getY() : -1;
			return downY >= 0;
		}
		if (downY < 0) {
			return false;
		}
		float pulled = Math.max(0, event.getY() - downY) / 2;
		if (action == MotionEvent.ACTION_MOVE) {
			scrollTo(0, -(int) pulled);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			downY = -1;
			// The view springs back before onRefresh runs, so no loading header stays shown during
			// the refresh, unlike the library.
			scrollTo(0, 0);
			if (action == MotionEvent.ACTION_UP && pulled >= refreshDistance) {
				refreshing = true;
				if (listener != null) {
					listener.onRefresh(this);
				}
			}
		}
		return true;
	}
}
