/*
 * When playback ends, logs the event and sets the play-pause button back to the play icon. The
 * player no longer reports that it is playing, so the next tap on that button calls start.
 */
package com.mimevex.pano.view;

import com.mimevex.m.pano.R;

import app.media.util.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;

class ShowVideoCompletionListener implements IMediaPlayer.OnCompletionListener {
    ShowVideoCompletionListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.log("XFShowVideoActivity", "DemoSeekBar onProgressChanged onCompletion()");
        this.activity.playPauseButton.setImageResource(R.drawable.show_play);
    }
}
