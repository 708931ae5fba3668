/*
 * Passes each new decoded frame size to the VR library so its texture matches the video; the
 * sample aspect ratio arguments are ignored.
 */
package com.dorritix.xftool.util;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the VR texture sized to the decoded frame.
 */
class VideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
  final VideoPlayerActivity activity;

  VideoSizeListener(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
    activity.getVRLibrary().onTextureResize(width, height);
  }
}
