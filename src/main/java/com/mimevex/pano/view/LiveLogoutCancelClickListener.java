package com.mimevex.pano.view;

import android.view.View;

/**
 * Each click posts MSG_DISMISS_LOGOUT_DIALOG to the live activity's handler.
 */
class LiveLogoutCancelClickListener implements View.OnClickListener {
    final XFLiveActivity activity;

    LiveLogoutCancelClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_DISMISS_LOGOUT_DIALOG);
    }
}
