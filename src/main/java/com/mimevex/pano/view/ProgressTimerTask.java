package com.mimevex.pano.view;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It sends message 1 to progressHandler with the duration in arg1 and the
 * current position as a boxed Integer in obj.
 */
class ProgressTimerTask extends TimerTask {
	final ShowVideoPreparedListener owner;

	ProgressTimerTask(ShowVideoPreparedListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		XFShowVideoActivity activity = owner.activity;
		// No progress is sent while the user is seeking.
		if (!activity.userSeeking) {

			final int totalTime = (int) activity.player.getMediaPlayer()
					.getDuration();
			final int currentTime = (int) activity.player
					.getMediaPlayer().getCurrentPosition();

			Message msg = activity.progressHandler
					.obtainMessage();
			msg.what = 1;
			msg.arg1 = totalTime;
			msg.obj = currentTime;
			activity.progressHandler.sendMessage(msg);
		}

	}
}
