/*
 * Runs the live screen's UI work on the handler's thread, chosen by message code. The codes cover
 * Facebook login and logout, fetching user info and showing the username, the loading and logout
 * dialogs, YouTube status text, and the final result once a Facebook live is ready. Listeners and
 * callbacks in this package post most of these codes instead of changing the screen themselves.
 * Codes not listed are ignored.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.facebook.login.LoginManager;
import com.mimevex.m.pano.R;

import java.util.Arrays;

class LiveHandler extends Handler {
    LiveHandler(XFLiveActivity activity) {
        this.activity = activity;
    }

    final XFLiveActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case XFLiveActivity.MSG_FETCH_USER_INFO:
                // Drops queued copies of this message so one user-info fetch runs per burst.
                if (this.activity.handler.hasMessages(XFLiveActivity.MSG_FETCH_USER_INFO)) {
                    this.activity.handler.removeMessages(XFLiveActivity.MSG_FETCH_USER_INFO);
                }
                this.activity.fetchUserInfo();
                break;
            case XFLiveActivity.MSG_FACEBOOK_LOGOUT:
                // Sets the unlinked label first and then clears the Facebook login state.
                this.activity.usernameView.setText(this.activity.context.getResources().getString(R.string.live_link_facebook_unlinked));
                LoginManager.getInstance().logOut();
                break;
            case XFLiveActivity.MSG_FACEBOOK_LIVE_READY:
                // Builds the same result shape as the return button, but with allow-live true, the
                // typed description and the platform value. Result code 41233 matches what
                // platform 0's return uses.
                Intent intent = new Intent(this.activity.context, MainActivity.class);
                intent.putExtra("stream_description", this.activity.descriptionEdit.getText().toString());
                intent.putExtra("steam_allow_live", true);
                intent.putExtra("steam_live_platform", this.activity.platform);
                this.activity.setResult(41233, intent);
                this.activity.finish();
                break;
            case XFLiveActivity.MSG_SHOW_USERNAME:
                // Expects a String in obj. A null or empty name is skipped, so both the label and
                // the username field keep their earlier value.
                String username = (String) msg.obj;
                if (username != null && !username.equals("")) {
                    this.activity.usernameView.setText(username);
                    this.activity.username = username;
                }
                break;
            case XFLiveActivity.MSG_SHOW_LOADING:
                this.activity.showLoading();
                break;
            case XFLiveActivity.MSG_DISMISS_LOADING:
                this.activity.dismissLoading();
                break;
            case XFLiveActivity.MSG_SHOW_LOGOUT_DIALOG:
                this.activity.showLogoutDialog();
                break;
            case XFLiveActivity.MSG_DISMISS_LOGOUT_DIALOG:
                this.activity.dismissLogoutDialog();
                break;
            case XFLiveActivity.MSG_FACEBOOK_LOGIN:
                // Both login calls are issued back to back: read permission first, then publish
                // permission.
                LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(new String[]{"public_profile"}));
                LoginManager.getInstance().logInWithPublishPermissions(this.activity, Arrays.asList(new String[]{"publish_actions"}));
                break;
            case XFLiveActivity.MSG_SHOW_YOUTUBE_STATUS:
                // Queued copies of this message are dropped, so the text set here stays until a
                // new status message arrives.
                if (this.activity.handler.hasMessages(XFLiveActivity.MSG_SHOW_YOUTUBE_STATUS)) {
                    this.activity.handler.removeMessages(XFLiveActivity.MSG_SHOW_YOUTUBE_STATUS);
                }
                // obj must be non-null here because toString is called on it directly.
                this.activity.youtubeUsernameView.setText(msg.obj.toString());
                break;
            default:
                break;
        }
    }
}
