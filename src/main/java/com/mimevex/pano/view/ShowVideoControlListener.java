package com.mimevex.pano.view;

import com.mimevex.m.pano.widgets.MorePopupAdapter;

/**
 * Maps popup row positions to actions, so reordering the rows changes which action runs. isChecked
 * is ignored.
 */
class ShowVideoControlListener implements MorePopupAdapter.OnMoreItemListener {
    ShowVideoControlListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void onItemToggled(int position, boolean isChecked) {
        switch (position) {
            case 0:
                this.activity.toggleDisplayMode();
                break;
            case 1:
                this.activity.notifyPlaybackChanged();
                break;
            case 2:
                // Code 0 makes the handler call shareVideo, and 238 makes it call
                // transcodeVideo.
                this.activity.mainHandler.sendEmptyMessage(0);
                break;
            case 3:
                this.activity.mainHandler.sendEmptyMessage(238);
                break;
            case 4:
                this.activity.showConfirmDialog();
                break;
        }
    }
}
