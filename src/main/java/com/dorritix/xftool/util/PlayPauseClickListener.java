/*
 * Asks the activity's underlying media player whether it is playing on each tap, so the button
 * follows the player's real state rather than a stored flag.
 */
package com.dorritix.xftool.util;

import android.view.View;

import com.mimevex.m.pano.R;

/**
 * Toggles playback; the icon shows the action of the next tap.
 */
class PlayPauseClickListener implements View.OnClickListener {
  final VideoPlayerActivity activity;

  PlayPauseClickListener(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    if (activity.player.getMediaPlayer().isPlaying()) {
      activity.player.pause();
      // Playback is paused now, so the icon offers play.
      activity.playPauseButton.setImageResource(R.drawable.show_play);
    } else {
      activity.player.resume();
      activity.playPauseButton.setImageResource(R.drawable.show_pause);
    }
  }
}
