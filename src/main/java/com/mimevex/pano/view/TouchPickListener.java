/*
 * Treats a hotspot hit in the panorama view as a tap on the screen: it closes the more popup,
 * shows or hides the top and bottom bars together, and hides an open beauty filter layout.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.model.MDHitEvent;

class TouchPickListener implements MDVRLibrary.IHotspotHitListener {
    final XFShowVideoActivity activity;

    TouchPickListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHotspotHit(MDHitEvent hitInfo) {
        this.activity.dismissMorePopupWindow();
        // topBar alone decides the toggle; bottomBar simply follows it.
        if (this.activity.topBar.getVisibility() == View.GONE) {
            this.activity.topBar.setVisibility(View.VISIBLE);
            this.activity.bottomBar.setVisibility(View.VISIBLE);
        } else {
            this.activity.topBar.setVisibility(View.GONE);
            this.activity.bottomBar.setVisibility(View.GONE);
        }
        // An open filter layout is hidden and beautifyVisible is cleared on the same hit.
        if (this.activity.beautifyVisible) {
            this.activity.beautifyFilterLayout.setVisibility(View.GONE);
            this.activity.beautifyVisible = !this.activity.beautifyVisible;
        }
    }
}
