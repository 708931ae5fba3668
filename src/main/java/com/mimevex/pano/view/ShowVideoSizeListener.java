/*
 * Passes each new video width and height to the VR library's onTextureResize. The sample aspect
 * ratio values are not used.
 */
package com.mimevex.pano.view;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class ShowVideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
    ShowVideoSizeListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        activity.vrLibrary.onTextureResize(width, height);
    }
}
