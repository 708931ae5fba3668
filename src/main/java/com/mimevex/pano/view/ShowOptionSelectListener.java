/*
 * Handles the photo viewer's bottom-bar options after closing the more popup. Position 0 toggles
 * the beauty and filter panel, position 1 steps the projection mode, and position 2 toggles
 * interactive mode. Opening the panel first sets its bars and labels from the activity's current
 * beautyLevel and filterType.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.mimevex.m.pano.widgets.XFHorizontalScrollViewForShow;

import app.media.GlobalHelper;
import app.media.util.Logger;

class ShowOptionSelectListener implements XFHorizontalScrollViewForShow.OnItemClickListener {
	final XFShowPhotoActivity activity;

	ShowOptionSelectListener(XFShowPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int index, View view, int position) {
		this.activity.dismissMorePopupWindow();
		switch (position) {
			case 0:
				if (activity.beautyPanelVisible) {
					activity.beautifyFilterLayout.setVisibility(View.GONE);
				} else {
					Logger.debug("XFShowActivity", "refresh select");
					// remapIndex turns the stored beauty level into the bar's index. The same
					// index picks the label from fairLabels.
					activity.beautifyBar.setSelectCount(GlobalHelper.remapIndex(activity.beautyLevel));
					// The filter index is 0 for NONE, 1 for BLACKWHITE, 2 for SKETCH and 3 for
					// ROMANCE. Any other filter type also shows index 0.
					int filterIdx = 0;
					if (activity.filterType != MagicFilterType.NONE) {
						if (activity.filterType == MagicFilterType.BLACKWHITE) {
							filterIdx = 1;
						} else if (activity.filterType == MagicFilterType.SKETCH) {
							filterIdx = 2;
						} else if (activity.filterType == MagicFilterType.ROMANCE) {
							filterIdx = 3;
						}
					}
					Logger.debug("XFShowActivity", "rptest --- beautyLevel:" + activity.beautyLevel);
					activity.beautifyText.setText(GlobalHelper.fairLabels[GlobalHelper.remapIndex(activity.beautyLevel)]);
					activity.filterText.setText(GlobalHelper.filterLabels[filterIdx]);
					activity.filterBar.setSelect(filterIdx);
					activity.beautifyFilterLayout.setVisibility(View.VISIBLE);
				}
				// The flag flips after the view changes. The bottom bar highlights item 0 while
				// the panel is open and clears with -1 when it closes.
				activity.beautyPanelVisible = !activity.beautyPanelVisible;
				if (activity.beautyPanelVisible) {
					activity.bottomBar.setSelect(0);
				} else {
					activity.bottomBar.setSelect(-1);
				}
				break;
			case 1:
				// cycles the projection mode 215 -> 214 -> 201 -> 215
				if (activity.projectionMode == 215) {
					activity.projectionMode = 214;
				} else if (activity.projectionMode == 214) {
					activity.projectionMode = 201;
				} else if (activity.projectionMode == 201) {
					activity.projectionMode = 215;
				} else {
					// An unknown mode returns early, so neither the bar nor the library is
					// changed.
					return;
				}
				// The bar and the VR library both get the new mode.
				activity.bottomBar.setModeProject(activity.projectionMode);
				this.activity.vrLibrary.switchProjectionMode(activity
						, activity.projectionMode);
				break;
			case 2:
				activity.toggleInteractiveMode();
		}
	}
}
