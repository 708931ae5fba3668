/*
 * Receives transcoding and stitching events for a MediaFragment and turns them into UI updates.
 * Progress becomes a percentage label, stitch completion and sharing are posted to the fragment's
 * handler, and cancel hides the loading dialog. When transcoding finishes with the local-save
 * platform selected, the output is copied into DCIM/Camera and the result is reported by message;
 * otherwise sharing is posted after a delay. Thumbnail, picture-failure and finish events do
 * nothing.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.mimevex.m.pano.R;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;

import app.media.GlobalHelper;
import app.media.util.Logger;

import java.io.File;
import java.util.Date;

class MediaTransferListener implements VideoTaskListener {
    @Override
    public void onThumbSaved(TransTask task) {
    }

    @Override
    public void onPictureFailed(TransTask task) {

    }

    @Override
    public void onThumbFailed(TransTask task) {

    }

    @Override
    public void onProgress(TransTask task, double progress) {
        // progress is a fraction and the cast truncates: 0.456 gives 45.6, then 45, shown as
        // "45%".
        int progressRate = (int) (progress * 100);
        fragment.setProgressTxt(progressRate + "%");
    }

    @Override
    public void onStitchDone(TransTask task) {
        Logger.debug("MediaFragment", "transSuccessRtn:" + task);
        // Posted through the handler, 100 ms later, instead of notifying the adapter directly from
        // this callback.
        fragment.handler.sendEmptyMessageDelayed(MediaFragment.msgNotifyAdapter, 100);
    }

    @Override
    public void onFinish(TransTask task, boolean shared, String sharePath,
                         String noticePath) {
    }

    @Override
    public void onCancel(TransTask task) {
        fragment.dismissLoadingDialog();
    }

    @Override
    public void onTranscodeDone(TransTask task) {
        fragment.setProgressTxt("100%");
        // The output path is stored on the fragment before either branch runs, so both the local
        // copy and the later share step can use it.
        fragment.sharePath = task.getOutputPath();
        if (fragment.sharePlatform.equals(fragment.getActivity().getResources().getString(R.string.share_local))) {

            String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";

            // Names the copy with a timestamp from the current time, so repeated saves land in
            // separate files unless they share the same timestamp.
            String mp4Path = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss") + ".mp4";
            String newFilepath = dcimPath + File.separator + mp4Path;

            boolean isCopySuccess = GlobalHelper.copyFileByPath(fragment.sharePath, newFilepath, true);
            Message msg = fragment.handler.obtainMessage();
            msg.what = MediaFragment.msgSaveLocalResult;
            // The copy result travels as a boxed Boolean in obj. The media scan runs only after a
            // successful copy and scans the whole DCIM folder.
            msg.obj = isCopySuccess;
            Context cxt = fragment.getActivity();
            if (isCopySuccess) {
                GlobalHelper.scanMediaFile(cxt, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
            }
            fragment.handler.sendMessage(msg);
        } else {
            // Any platform other than local save triggers the share message 2000 ms later.
            fragment.handler.sendEmptyMessageDelayed(MediaFragment.msgShareTranscoded,
                    2000);
        }
    }

    @Override
    public void onError(TransTask task) {
        Logger.debug("MediaFragment", "transFailRtn:" + task);
    }

    final MediaFragment fragment;

    MediaTransferListener(MediaFragment fragment) {
        this.fragment = fragment;
    }
}
