/*
 * Maps the live screen's platform buttons to a platform value: Facebook selects 0 and YouTube
 * selects 1, the values the other live listeners switch on. Weibo and Other only show the
 * live_will_open toast.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.R;

import app.media.util.ToastHelper;

class LivePlatformClickListener implements View.OnClickListener {
    LivePlatformClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    final XFLiveActivity activity;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_live_facebook:
                this.activity.selectPlatform(0);
                break;
            case R.id.bt_live_youtube:
                this.activity.selectPlatform(1);
                break;
            case R.id.bt_live_weibo:
            // Two ids share one case, so both buttons give the same toast and change no platform
            // state.
            case R.id.bt_live_other:
                ToastHelper.show(this.activity.context, this.activity.context.getResources().getString(R.string.live_will_open));
                break;
        }
    }
}
