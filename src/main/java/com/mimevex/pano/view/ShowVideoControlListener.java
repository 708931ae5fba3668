/*
 * Maps item positions in the show-video "more" popup to actions. Position 0 toggles display mode,
 * 1 requests the interactive toggle, 2 and 3 post share and save messages to the main handler, and
 * 4 shows a confirm dialog. isChecked is not read, and other positions do nothing.
 */
package com.mimevex.pano.view;

import com.mimevex.m.pano.widgets.MorePopupAdapter;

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
                this.activity.requestInteractiveToggle();
                break;
            case 2:
                // MSG_SHARE_VIDEO makes the handler call shareVideo, and MSG_SAVE_EDITS makes it
                // call transcodeVideo.
                this.activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_SHARE_VIDEO);
                break;
            case 3:
                this.activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_SAVE_EDITS);
                break;
            case 4:
                this.activity.showConfirmDialog();
                break;
        }
    }
}
