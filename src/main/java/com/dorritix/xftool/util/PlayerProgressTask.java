package com.dorritix.xftool.util;

import android.os.Message;

import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Reports the duration and position to progressHandler, except while the user drags the seek bar.
 */
class PlayerProgressTask extends TimerTask {
  final VideoPlayerActivity activity;

  PlayerProgressTask(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    IMediaPlayer player = activity.player.getMediaPlayer();
    if (!activity.seeking && player != null) {
      Message msg = activity.progressHandler.obtainMessage();
      msg.arg1 = (int) player.getDuration();
      msg.obj = (int) player.getCurrentPosition();
      activity.progressHandler.sendMessage(msg);
    }
  }
}
