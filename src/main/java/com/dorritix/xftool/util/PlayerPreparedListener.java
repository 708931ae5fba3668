/*
 * Once the player is prepared, removes the loading indicator and starts polling playback progress
 * on the activity's timer.
 */
package com.dorritix.xftool.util;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hides the progress view and runs a PlayerProgressTask every 10 ms.
 */
class PlayerPreparedListener implements IMediaPlayer.OnPreparedListener {
  final VideoPlayerActivity activity;

  PlayerPreparedListener(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onPrepared(IMediaPlayer mp) {
    activity.hideProgress();
    // Cancelling the previous task first keeps a second prepare from leaving two tasks posting
    // progress at once.
    if (activity.progressTask != null) {
      activity.progressTask.cancel();
    }
    activity.progressTask = new PlayerProgressTask(activity);
    activity.timer.schedule(activity.progressTask, 0, 10);
  }
}
