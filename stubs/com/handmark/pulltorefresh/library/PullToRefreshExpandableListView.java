// Stands in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListView (Android-PullToRefresh): an ExpandableListView inside a pull-to-refresh layout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs are dropped here, so list attributes set in XML have no effect, unlike the
		// library.
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ExpandableListView list = getRefreshableView();
		View first = list.getChildAt(0);
		return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}
}
