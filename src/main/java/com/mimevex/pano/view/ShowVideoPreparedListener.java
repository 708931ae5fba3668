/*
 * Reacts to the player becoming ready. It posts MSG_PLAYER_PREPARED, restarts the progress timer
 * task and applies the stored beauty level and filter to the VR library.
 */
package com.mimevex.pano.view;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class ShowVideoPreparedListener implements IMediaPlayer.OnPreparedListener {
    ShowVideoPreparedListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        activity.mainHandler.sendEmptyMessage(XFShowVideoActivity.MSG_PLAYER_PREPARED);
        // Any earlier task is cancelled so that a second prepare does not leave two progress tasks
        // running on the same timer.
        if (activity.timerTask != null) {
            activity.timerTask.cancel();
        }
        activity.timerTask = new ProgressTimerTask(this);
        // Runs once immediately and then every 10 ms, about 100 runs per second.
        activity.timer.schedule(activity.timerTask, 0, 10);
        activity.vrLibrary.changeBeautyLevel(activity.beautyLevel);
        activity.vrLibrary.switchFilter(activity.filterType);
    }
}
