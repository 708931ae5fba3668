package com.mimevex.pano.view;

import android.view.View;

/**
 * Sends 40964 at once, then 40967 200 ms later. The delay keeps them in that order.
 */
class LiveSendMessageClickListener implements View.OnClickListener {
    final XFLiveActivity activity;

    LiveSendMessageClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handler.sendEmptyMessage(40964);
        this.activity.handler.sendEmptyMessageDelayed(40967, 200L);
    }
}
