/*
 * Bridges auth-manager events to the live activity. A change in link state becomes one handler
 * message whose text is resolved from resources before it is sent. Live-event creation either
 * returns the activity's platform to MainActivity through setResult and finishes, or shows a
 * failure toast. Every path reads the activity's handler or context, so both must be set before
 * the auth manager calls back.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import com.mimevex.m.pano.R;

import app.media.util.ToastHelper;
import youtube.auth.AuthManager;

/**
 * Turns auth callbacks into handler messages and activity results. MSG_SHOW_YOUTUBE_STATUS carries the text
 * to show in obj.
 */
class LiveLinkCallback implements AuthManager.AuthStateListener {
    final XFLiveActivity activity;

    LiveLinkCallback(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onAuthorizedChanged(boolean linked) {
        // obtainMessage reuses a pooled Message already targeted at this handler, so sendMessage
        // needs no target set.
        Message message = this.activity.handler.obtainMessage();
        message.what = XFLiveActivity.MSG_SHOW_YOUTUBE_STATUS;
        Resources resources;
        int textId;
        if (linked) {
            resources = this.activity.context.getResources();
            textId = R.string.live_link_youtube_linked;
        } else {
            resources = this.activity.context.getResources();
            textId = R.string.live_link_facebook_unlinked;
        }

        // The text is resolved here, on the callback's thread, so the handler gets a ready string
        // rather than a resource id.
        message.obj = resources.getString(textId);
        this.activity.handler.sendMessage(message);
    }

    public void onLiveEventCreated(boolean created) {
        // MSG_DISMISS_LOADING is sent before either outcome, whether creation succeeded or not.
        this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_DISMISS_LOADING);
        Intent intent;
        if (created) {
            intent = new Intent(this.activity.context, MainActivity.class);
            intent.putExtra("steam_allow_live", true);
            intent.putExtra("steam_live_platform", this.activity.platform);
            // setResult comes before finish so the caller receives this fixed result code with the
            // two extras.
            this.activity.setResult(41506, intent);
            this.activity.finish();
        } else {
            ToastHelper.show(this.activity, this.activity.context.getResources().getString(R.string.live_link_youtube_create_fail));
        }

    }
}
