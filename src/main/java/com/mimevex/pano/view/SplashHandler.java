/*
 * Runs the splash screen's steps on the handler's thread, chosen by message code.
 * Permissions-ready starts initApp, the login and next codes call the matching activity methods,
 * and install-update calls UpdateManager's installOrDownload. Codes not listed do nothing.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;

import com.dorritix.xftool.util.b.UpdateManager;

class SplashHandler extends Handler {
    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    final SplashActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // Handler's default handleMessage does nothing, so this call has no effect on the cases
        // below.
        super.handleMessage(msg);
        switch (msg.what) {
            case SplashActivity.msgPermissionsOk:
                // Drops copies of msgPermissionsOk that are still queued, so a burst of requests runs initApp
                // once.
                if (this.activity.handler.hasMessages(SplashActivity.msgPermissionsOk)) {
                    this.activity.handler.removeMessages(SplashActivity.msgPermissionsOk);
                }
                this.activity.initApp();
                break;
            // Unlike the permissions case, these cases do not remove queued copies, so every
            // queued copy runs its call again.
            case SplashActivity.msgRequestLogin:
                this.activity.requestLogin();
                break;
            case SplashActivity.msgGoNext:
                this.activity.goNext();
                break;
            case SplashActivity.msgInstallUpdate:
                UpdateManager.getInstance().installOrDownload();
                break;
        }
    }
}
