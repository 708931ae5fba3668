package com.dorritix.xftool.util;

import android.os.Handler;
import android.os.Message;

/**
 * Moves the seek bar on the UI thread: arg1 is the duration and obj the position, both in ms.
 */
class PlayerHandler extends Handler {
  final VideoPlayerActivity activity;

  PlayerHandler(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void handleMessage(Message msg) {
    activity.seekBar.setMax(msg.arg1);
    activity.seekBar.setProgress((Integer) msg.obj);
  }
}
