/*
 * Toggles playback on the show-video screen. It reads the media player's state and swaps the
 * button icon to show what the next tap will do.
 */
package com.mimevex.pano.view;

import android.view.View;

import com.mimevex.m.pano.R;

class PlayPauseClickListener implements View.OnClickListener {
    PlayPauseClickListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void onClick(View v) {
        // The player is asked for its state on every tap rather than a flag being kept. This keeps
        // the toggle correct after the completion listener resets the icon.
        if (this.activity.player.getMediaPlayer().isPlaying()) {
            this.activity.player.getMediaPlayer().pause();
            this.activity.playPauseButton.setImageResource(R.drawable.show_play);
        } else {
            this.activity.player.getMediaPlayer().start();
            this.activity.playPauseButton.setImageResource(R.drawable.show_pause);
        }
    }
}
