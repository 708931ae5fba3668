package com.dorritix.xftool.util;

import android.os.Message;

import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Reports the duration and position to handler2, except while the user drags the seek bar.
 */
class PlayerProgressTask extends TimerTask {
  final VideoPlayerActivity activity;

  PlayerProgressTask(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    IMediaPlayer player = activity.player.getMediaPlayer();
    if (!activity.seeking && player != null) {
      Message msg = activity.handler2.obtainMessage();
      msg.arg1 = (int) player.getDuration();
      msg.obj = (int) player.getCurrentPosition();
      activity.handler2.sendMessage(msg);
    }
  }
}
