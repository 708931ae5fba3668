/*
 * Click handler that only posts to XFShowPhotoActivity's handler; the delay keeps MSG_LEAVE queued
 * behind MSG_DISCARD, so the discard message is handled first.
 */
package com.mimevex.pano.view;

import android.view.View;

class PhotoDiscardClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;

    PhotoDiscardClickListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // MSG_DISCARD is posted now and MSG_LEAVE after 500 ms.
        activity.handler.sendEmptyMessage(XFShowPhotoActivity.MSG_DISCARD);
        activity.handler.sendEmptyMessageDelayed(XFShowPhotoActivity.MSG_LEAVE, 500);
    }
}
