/*
 * Responds to a hotspot hit in the panorama. It closes the more popup, toggles the top and bottom
 * bars together, and closes the beauty panel if it is open.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.model.MDHitEvent;

class PhotoHotspotListener implements MDVRLibrary.IHotspotHitListener {
	final XFShowPhotoActivity activity;

	PhotoHotspotListener(XFShowPhotoActivity paramMediaPlayerActivity) {
		this.activity = paramMediaPlayerActivity;
	}

	@Override
	public void onHotspotHit(MDHitEvent paramMDHitEvent) {
		activity.dismissMorePopupWindow();
		// Both bars follow the top bar's current state, so they always show and hide as a pair.
		if (activity.topBar.getVisibility() == View.GONE) {
			activity.topBar.setVisibility(View.VISIBLE);
			activity.bottomBar.setVisibility(View.VISIBLE);
		} else {
			activity.topBar.setVisibility(View.GONE);
			activity.bottomBar.setVisibility(View.GONE);
		}
		if (activity.beautyPanelVisible) {
			activity.beautifyFilterLayout.setVisibility(View.GONE);
			// The flag is flipped back to false, and -1 clears the bottom bar's selection.
			activity.beautyPanelVisible = !activity.beautyPanelVisible;
			activity.bottomBar.setSelect(-1);
		}
	}
}
