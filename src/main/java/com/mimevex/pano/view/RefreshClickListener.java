package com.mimevex.pano.view;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final XFShowPhotoActivity activity;

    RefreshClickListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Code 8 is posted now and code 5 after 500 ms.
        activity.handler.sendEmptyMessage(8);
        activity.handler.sendEmptyMessageDelayed(5, 500);
    }
}
