/*
 * Tells the user about each player error with a toast built from the what and extra codes.
 */
package com.dorritix.xftool.util;

import app.media.util.ToastHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the error codes and reports the error as handled.
 */
class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
  final VideoPlayerActivity activity;

  PlayerErrorListener(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onError(IMediaPlayer mp, int what, int extra) {
    // For what=1 and extra=0 the toast reads "Play Error what=1 extra=0".
    ToastHelper.show(activity, String.format("Play Error what=%d extra=%d", what, extra));
    return true;
  }
}
