package com.mimevex.pano.view;

import android.view.View;

/**
 * Sends MSG_FACEBOOK_LOGOUT at once, then MSG_DISMISS_LOGOUT_DIALOG 200 ms later. The delay
 * keeps them in that order.
 */
class LiveLogoutConfirmClickListener implements View.OnClickListener {
    final XFLiveActivity activity;

    LiveLogoutConfirmClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_FACEBOOK_LOGOUT);
        this.activity.handler.sendEmptyMessageDelayed(XFLiveActivity.MSG_DISMISS_LOGOUT_DIALOG, 200L);
    }
}
