package com.mimevex.pano.view;

import android.view.View;

/**
 * Each click posts message 40967 to the live activity's handler.
 */
class LiveMessageClickListener implements View.OnClickListener {
    final XFLiveActivity activity;

    LiveMessageClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handler.sendEmptyMessage(40967);
    }
}
