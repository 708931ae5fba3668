package com.dorritix.xftool.util;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Info listener that ignores all player info events.
 */
class MediaInfoListener implements IMediaPlayer.OnInfoListener {
  final VideoPlayer owner;

  MediaInfoListener(VideoPlayer owner) {
    this.owner = owner;
  }

  /**
   * Returning false reports every info event as not handled.
   */
  @Override
  public boolean onInfo(IMediaPlayer mp, int what, int arg2) {
    return false;
  }
}
