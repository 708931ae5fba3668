/*
 * Updates the video player's controls from messages on the thread whose looper it was created on.
 * A message with what 100 resets the bar, shows the play icon and resets the player. Any other
 * message is a progress tick carrying the position as an Integer in obj and the duration in arg1.
 */
package com.mimevex.pano.view;

import android.os.Handler;
import android.os.Message;

import com.mimevex.m.pano.R;

class ShowVideoProgressHandler extends Handler {
    final XFShowVideoActivity activity;

    ShowVideoProgressHandler(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        if (message.what == 100) {
            this.activity.progressBar.setProgress(0);
            this.activity.playPauseButton.setImageResource(R.drawable.show_play);
            this.activity.player.reset();
        } else {
            // A non-100 message without an Integer in obj fails here at the cast.
            int position = ((Integer)message.obj).intValue();
            int duration = message.arg1;
            // Example: position 65000 and duration 120000 pass 65 and 120 to formatTime.
            this.activity.bottomTimeText.setText(this.activity.formatTime(position / 1000));
            this.activity.bottomTimeText2.setText("/" + this.activity.formatTime(duration / 1000));
            // setMax comes before setProgress so the position is clamped against the new duration,
            // not the old maximum.
            this.activity.progressBar.setMax(duration);
            this.activity.progressBar.setProgress(position);
        }
    }
}
