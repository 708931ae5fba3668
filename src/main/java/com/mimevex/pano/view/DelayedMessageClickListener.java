package com.mimevex.pano.view;

import android.view.View;

class DelayedMessageClickListener implements View.OnClickListener{

    final XFShowVideoActivity activity;

    DelayedMessageClickListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // 221 is MSG_DISCARD, which is sent first. MSG_LEAVE (9) follows 500 ms later.
        this.activity.mainHandler.sendEmptyMessage(221);
        this.activity.mainHandler.sendEmptyMessageDelayed(9, 500L);
    }
}
