/*
 * Reports player errors as a toast with the raw what and extra codes, and returns true so the
 * player treats the error as handled. For example, what=1 and extra=-5 show "Play Error what=1
 * extra=-5".
 */
package com.mimevex.pano.view;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import app.media.util.ToastHelper;

class ShowVideoErrorListener implements IMediaPlayer.OnErrorListener {
    ShowVideoErrorListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        String errorStr = String.format("Play Error what=%d extra=%d", what, extra);
        ToastHelper.show(this.activity.activityContext, errorStr);
        return true;
    }
}
