package com.mimevex.pano.view;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.media.util.Logger;

class MediaRefreshListener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {
	final MediaFragment fragment;

	MediaRefreshListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The pull-down gesture reloads the list through the same method that msgReloadFiles calls.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
		Logger.debug("MediaFragment", "onRefresh ---------- !");
		this.fragment.refreshFileListPullDown();
	}
}
