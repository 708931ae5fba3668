package com.dorritix.xftool.util;

import android.os.Message;

import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hides the progress view and starts a 10 ms task that reports the position to handler2, except
 * while the user drags the seek bar.
 */
class PlayerPreparedListener implements IMediaPlayer.OnPreparedListener {
  final VideoPlayerActivity activity;

  PlayerPreparedListener(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onPrepared(IMediaPlayer mp) {
    activity.hideProgress();
    if (activity.progressTask != null) {
      activity.progressTask.cancel();
    }
    activity.progressTask = new TimerTask() {
      @Override public void run() {
        IMediaPlayer player = activity.player.getMediaPlayer();
        if (!activity.seeking && player != null) {
          Message msg = activity.handler2.obtainMessage();
          msg.arg1 = (int) player.getDuration();
          msg.obj = (int) player.getCurrentPosition();
          activity.handler2.sendMessage(msg);
        }
      }
    };
    activity.timer.schedule(activity.progressTask, 0, 10);
  }
}
