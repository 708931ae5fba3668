/*
 * Listens to MediaTransTool for the main activity. Both thumbnail callbacks refresh at once, while
 * a finished stitch refreshes after a delay and then clears the shared tool's listener. After
 * that, this object gets no more events unless a listener is set again. Errors are only logged.
 */
package com.mimevex.pano.view;

import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;

import app.media.util.Logger;

/**
 * Forwards transcode events to the main handler as msgRefreshThumbnail. Only a thumbnail saved
 * or failed and a stitch done send it.
 */
class MainTransCallback implements VideoTaskListener {
    final MainActivity activity;

    MainTransCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onPictureFailed(TransTask task) {
    }

    /**
     * A failed thumbnail refreshes too, so the view updates whether or not a new thumbnail was
     * written.
     */
    public void onThumbFailed(TransTask task) {
        this.activity.handler.sendEmptyMessage(MainActivity.msgRefreshThumbnail);
    }

    public void onProgress(TransTask task, double progress) {
    }

    public void onThumbSaved(TransTask task) {
        this.activity.handler.sendEmptyMessage(MainActivity.msgRefreshThumbnail);
    }

    public void onFinish(TransTask task, boolean shared, String sharePath, String noticePath) {
    }

    public void onStitchDone(TransTask task) {
        Logger.log("MainActivity", "transSuccessRtn:" + task);
        // Unlike the thumbnail callbacks, the refresh is posted with a 100 ms delay.
        this.activity.handler.sendEmptyMessageDelayed(MainActivity.msgRefreshThumbnail, 100L);
        // Sets the shared tool's listener to null after the refresh is queued.
        MediaTransTool.getInstance().setListener(null);
    }

    public void onTranscodeDone(TransTask task) {
    }

    public void onCancel(TransTask task) {
    }

    public void onError(TransTask task) {
        Logger.log("MainActivity", "transFailRtn:" + task);
    }
}
