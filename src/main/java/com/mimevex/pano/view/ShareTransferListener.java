package com.mimevex.pano.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import app.media.GlobalHelper;

import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.mimevex.m.pano.R;

import java.io.File;
import java.util.Date;

/**
 * Receives transfer callbacks for the share screen. Only onFinish and onPictureFailed do anything;
 * the other callbacks are no-ops.
 */
class ShareTransferListener implements VideoTaskListener {
    final XFSharePhotoActivity activity;

    ShareTransferListener(XFSharePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThumbFailed(TransTask task) {
    }

    @Override
    public void onProgress(TransTask task, double progress) {
    }

    @Override
    public void onFinish(TransTask task, boolean shared, String sharePath, String cropPath) {
        // The shared tool outlives the activity, so the listener detaches itself once the job ends.
        // onPictureFailed does the same.
        MediaTransTool.getInstance().setListener(null);
        // Both paths are stored before branching, so handlers reached later can read
        // activity.pathShare and activity.pathCrop.
        this.activity.pathShare = sharePath;
        this.activity.pathCrop = cropPath;
        if (this.activity.platform.equals(this.activity.getResources().getString(R.string.share_facebook))) {
            // In ShareHandler, MSG_LOGIN_FACEBOOK leads to loginFacebook. The 500 ms delay posts it rather than
            // running it inside this callback.
            this.activity.handler.sendEmptyMessageDelayed(XFSharePhotoActivity.MSG_LOGIN_FACEBOOK, 500L);
        } else if (this.activity.platform.equals(this.activity.getResources().getString(R.string.share_local))) {
            String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";
            // The target file is named from the current time, so two saves within the same
            // formatted time get the same name.
            String dest = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss") + ".jpg";
            String destPath = cameraDir + File.separator + dest;
            // The final true is passed on to GlobalHelper.copyFileByPath unchanged.
            boolean copied = GlobalHelper.copyFileByPath(activity.pathShare, destPath, true);
            GlobalHelper.scanMediaFile(this.activity, cameraDir);
            GlobalHelper.scanMediaFile(this.activity, cameraDir);
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(destPath)));
            this.activity.sendBroadcast(intent);

            new File(activity.pathCrop).delete();
            Message msg = this.activity.handler.obtainMessage();
            msg.what = XFSharePhotoActivity.MSG_LOCAL_SAVE_RESULT;
            // The result is boxed as a Boolean. ShareHandler's MSG_LOCAL_SAVE_RESULT case unboxes it to pick the
            // success or failure text.
            msg.obj = copied;
            this.activity.handler.sendMessage(msg);
        } else {
            // Any other platform goes to upload. In ShareHandler, MSG_START_UPLOAD calls startUpload.
            this.activity.handler.sendEmptyMessage(XFSharePhotoActivity.MSG_START_UPLOAD);
        }
    }

    @Override
    public void onStitchDone(TransTask task) {
    }

    @Override
    public void onTranscodeDone(TransTask task) {
    }

    @Override
    public void onCancel(TransTask task) {
    }

    @Override
    public void onError(TransTask task) {
    }

    @Override
    public void onThumbSaved(TransTask task) {
    }

    @Override
    public void onPictureFailed(TransTask task) {
        // The picture job reports a failed transcode as ready; it ends the share as a failure.
        MediaTransTool.getInstance().setListener(null);
        activity.uploadListener.onFailure();
    }
}
