package com.mimevex.pano.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import com.mimevex.m.pano.R;

import app.media.util.ToastHelper;
import youtube.auth.AuthManager;

/**
 * Turns auth callbacks into handler messages and activity results. Message 40968 carries the text
 * to show in obj.
 */
class LiveLinkCallback implements AuthManager.AuthStateListener {
    final XFLiveActivity activity;

    LiveLinkCallback(XFLiveActivity activity) {
        this.activity = activity;
    }

    public void onAuthorizedChanged(boolean linked) {
        Message message = this.activity.handler.obtainMessage();
        message.what = 40968;
        Resources resources;
        int textId;
        if (linked) {
            resources = this.activity.context.getResources();
            textId = R.string.live_link_youtube_linked;
        } else {
            resources = this.activity.context.getResources();
            textId = R.string.live_link_facebook_unlinked;
        }

        message.obj = resources.getString(textId);
        this.activity.handler.sendMessage(message);
    }

    public void onBusyChanged(boolean created) {
        // Message 16 is sent before either outcome, whether creation succeeded or not.
        this.activity.handler.sendEmptyMessage(16);
        Intent intent;
        if (created) {
            // MainActivity reads these extras under result code 41506. The keys and the code must
            // match what it expects.
            intent = new Intent(this.activity.context, MainActivity.class);
            intent.putExtra("steam_allow_live", true);
            intent.putExtra("steam_live_platform", this.activity.platform);
            this.activity.setResult(41506, intent);
            this.activity.finish();
        } else {
            ToastHelper.show(this.activity, this.activity.context.getResources().getString(R.string.live_link_youtube_create_fail));
        }

    }
}
