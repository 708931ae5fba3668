package com.dorritix.xftool.util;

import android.view.Surface;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;

/**
 * Hands the VR library's video surface to the player, so decoded frames are drawn in the panorama.
 */
class VideoSurfaceCallback implements MDVRLibrary.IOnSurfaceReadyCallback {
  final VideoPlayerActivity activity;

  VideoSurfaceCallback(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onSurfaceReady(Surface surface) {
    activity.player.getMediaPlayer().setSurface(surface);
  }
}
