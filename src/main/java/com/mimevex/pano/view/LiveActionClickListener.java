/*
 * Handles the return and share buttons of the live-setup screen and branches on the activity's
 * platform field. Value 0 takes the Facebook path and value 1 takes the YouTube path. Return
 * finishes the activity at once with a result intent that marks live as not allowed. Share checks
 * login state first: Facebook continues through the activity's handler, while YouTube queues a
 * loading message and asks the auth manager to create a live event. Missing login or empty fields
 * only raise a toast.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.mimevex.m.pano.R;

import app.media.util.ToastHelper;

class LiveActionClickListener implements View.OnClickListener {
    LiveActionClickListener(XFLiveActivity activity) {
        this.activity = activity;
    }

    final XFLiveActivity activity;

    @Override
    public void onClick(View v) {
        // Stays null unless a platform case builds it. Platform values other than 0 and 1 match no
        // inner case, so the click does nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bt_live_return:
                switch (this.activity.platform) {
                    // Platform 0 sends an empty description and result code 41233, the same code
                    // that the handler's MSG_FACEBOOK_LIVE_READY uses with allow-live set to true.
                    case 0:
                        intent = new Intent(this.activity.context, MainActivity.class);
                        intent.putExtra("stream_description", "");
                        intent.putExtra("steam_allow_live", false);
                        this.activity.setResult(41233, intent);
                        this.activity.finish();
                        break;
                    // Platform 1 uses a different result code, 41506, and adds no description
                    // extra.
                    case 1:
                        intent = new Intent(this.activity.context, MainActivity.class);
                        intent.putExtra("steam_allow_live", false);
                        this.activity.setResult(41506, intent);
                        this.activity.finish();
                        break;
                }
                break;
            case R.id.bt_share_out:
                switch (this.activity.platform) {
                    case 0:
                        // Facebook needs a current token before MSG_FACEBOOK_LIVE_READY builds the
                        // result intent with the description.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_FACEBOOK_LIVE_READY);
                        } else {
                            ToastHelper.show(this.activity.context, this.activity.context.getResources().getString(R.string.live_please_login));
                        }
                        break;
                    case 1:
                        // YouTube login state comes from the auth manager, not from a Facebook
                        // access token.
                        if (this.activity.authManager.isLoggedIn()) {
                            String title = this.activity.youtubeNameEdit.getText().toString();
                            String description = this.activity.youtubeDescriptionEdit.getText().toString();
                            // Title and description must both be non-empty. MSG_SHOW_LOADING shows
                            // loading before the live event is created.
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
                                this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_SHOW_LOADING);
                                // Receives the activity plus the raw typed text. Nothing is
                                // trimmed, so whitespace-only input such as " " passes the
                                // emptiness check above.
                                this.activity.authManager.createLiveEvent(this.activity, title, description);
                            } else {
                                ToastHelper.show(this.activity.context, this.activity.context.getResources().getString(R.string.live_link_youtube_create_empty));
                            }
                        } else {
                            ToastHelper.show(this.activity.context, this.activity.context.getResources().getString(R.string.live_please_youtube_login));
                        }
                        break;
                }
                break;
        }
    }
}
