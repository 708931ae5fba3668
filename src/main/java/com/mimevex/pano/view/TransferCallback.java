/*
 * Listens to a MediaTransTool task for XFShowPhotoActivity and acts on only two outcomes: a
 * finished task or a failed picture. Both unregister this listener from the shared MediaTransTool
 * instance, close the filter and loading dialogs, and post MSG_LEAVE to the activity's handler.
 * The other callbacks do nothing.
 */
package com.mimevex.pano.view;

import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;

class TransferCallback implements VideoTaskListener {
    final XFShowPhotoActivity activity;

    TransferCallback(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(TransTask transTask) {
    }

    @Override
    public void onError(TransTask transTask) {
    }

    @Override
    public void onFinish(TransTask transTask, boolean shared, String sharePath, String noticePath) {
        // Clearing the listener on the shared instance stops later events from reaching this
        // activity.
        MediaTransTool.getInstance().setListener(null);
        activity.dismissFilterDialog();
        activity.dismissLoadingDialog();
        // MSG_LEAVE is handled by the activity's handler 300 ms later.
        activity.handler.sendEmptyMessageDelayed(XFShowPhotoActivity.MSG_LEAVE, 300L);
    }

    @Override
    public void onStitchDone(TransTask transTask) {
    }

    @Override
    public void onProgress(TransTask transTask, double progress) {
    }

    @Override
    public void onPictureFailed(TransTask transTask) {
        MediaTransTool.getInstance().setListener(null);
        activity.dismissFilterDialog();
        activity.dismissLoadingDialog();
        // This follows the same exit path as onFinish, so a failed picture also closes both
        // dialogs and leaves the screen.
        activity.handler.sendEmptyMessageDelayed(XFShowPhotoActivity.MSG_LEAVE, 300L);
    }

    @Override
    public void onTranscodeDone(TransTask transTask) {
    }

    @Override
    public void onThumbFailed(TransTask transTask) {
    }

    @Override
    public void onThumbSaved(TransTask transTask) {
    }
}
