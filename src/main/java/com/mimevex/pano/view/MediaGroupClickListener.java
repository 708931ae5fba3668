/*
 * Consumes every group header click by returning true. Tapping a group therefore never reaches the
 * list's default expand or collapse handling.
 */
package com.mimevex.pano.view;

import android.view.View;
import android.widget.ExpandableListView;

class MediaGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final MediaFragment fragment;

	MediaGroupClickListener(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
		return true;
	}
}
