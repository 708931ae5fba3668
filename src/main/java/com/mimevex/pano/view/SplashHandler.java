package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;

import com.dorritix.xftool.util.b.UpdateManager;

/**
 * Runs each splash step on this handler's looper. Each message code maps to one SplashActivity
 * action.
 */
class SplashHandler extends Handler {
    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    final SplashActivity activity;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 40965:
                // Drops copies of 40965 that are still queued, so a burst of requests runs initApp
                // once.
                if (this.activity.handler.hasMessages(40965)) {
                    this.activity.handler.removeMessages(40965);
                }
                this.activity.initApp();
                break;
            case 40961:
                this.activity.requestLogin();
                break;
            case 40962:
                this.activity.goNext();
                break;
            case 40964:
                UpdateManager.getInstance().installOrDownload();
                break;
        }
    }
}
