/*
 * Click handler that only posts to XFShowVideoActivity's mainHandler; the 500 ms delay keeps
 * MSG_LEAVE queued behind MSG_DISCARD, so discard is handled first.
 */
package com.mimevex.pano.view;

import android.view.View;

class VideoDiscardClickListener implements View.OnClickListener{

    final XFShowVideoActivity activity;

    VideoDiscardClickListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // MSG_DISCARD is sent first. MSG_LEAVE follows 500 ms later.
        this.activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_DISCARD);
        this.activity.mainHandler.sendEmptyMessageDelayed(XFShowVideoActivity.MSG_LEAVE, 500L);
    }
}
