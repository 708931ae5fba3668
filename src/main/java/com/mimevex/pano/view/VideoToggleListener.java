/*
 * Each tap toggles the top and bottom bars together. When barsHidden is true both become visible,
 * otherwise both become gone, and then the flag is flipped to match.
 */
package com.mimevex.pano.view;

import android.view.View;

class VideoToggleListener implements View.OnClickListener {
    VideoToggleListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        int barVisibility = View.GONE;
        if (activity.barsHidden) {
            barVisibility = View.VISIBLE;
        }
        activity.bottomBar.setVisibility(barVisibility);
        activity.topBar.setVisibility(barVisibility);
        activity.barsHidden = !activity.barsHidden;
    }

    final XFShowVideoActivity activity;
}
