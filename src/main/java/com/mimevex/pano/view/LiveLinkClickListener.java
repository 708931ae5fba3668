/*
 * Toggles the auth manager's login on click. It logs in with the activity when not logged in and
 * logs out otherwise.
 */
package com.mimevex.pano.view;

import android.view.View;

class LiveLinkClickListener implements View.OnClickListener {
    LiveLinkClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }
    final XFLiveActivity activity;
    @Override
    public void onClick(View v) {
        if (!this.activity.authManager.isLoggedIn()) {
            this.activity.authManager.login(this.activity);
        } else {
            this.activity.authManager.logout();
        }
    }
}
