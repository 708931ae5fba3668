/*
 * Handles the Facebook login row on the live screen. With no current access token, it prepares the
 * callback manager and starts login through the handler. With a token, it asks the handler for the
 * logout dialog. Other view ids are ignored.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.mimevex.m.pano.R;

class LiveLoginClickListener implements View.OnClickListener {
    LiveLoginClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    final XFLiveActivity activity;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_live_login:
                // Without a token, registers the callback manager and then asks for permissions
                // through MSG_FACEBOOK_LOGIN. With a token, MSG_SHOW_LOGOUT_DIALOG offers logout instead.
                if (AccessToken.getCurrentAccessToken() == null) {
                    // Created lazily on the first tap and kept on the activity for later taps.
                    // registerCallback still runs on every tap that has no token.
                    if (this.activity.callbackManager == null) {
                        this.activity.callbackManager = CallbackManager.Factory.create();
                    }
                    LoginManager.getInstance().registerCallback(this.activity.callbackManager, this.activity.facebookCallback);
                    this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_FACEBOOK_LOGIN);
                } else {
                    this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_SHOW_LOGOUT_DIALOG);
                }
                break;
        }

    }
}
