package com.mimevex.pano.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.dorritix.xftool.util.transtool.VideoTaskListener;
import com.mimevex.m.pano.R;

import app.media.GlobalHelper;

import java.io.File;
import java.util.Date;

/**
 * Follows a transcode task started for sharing. Progress becomes status text, and onTranscodeDone
 * reads the output path and routes the share.
 */
class ShowVideoShareListener implements VideoTaskListener {
    ShowVideoShareListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    final XFShowVideoActivity activity;

    /**
     * MSG_LEAVE sets result 45057 and finishes the activity. It is posted 300 ms after both
     * dialogs are dismissed.
     */
    @Override
    public void onThumbFailed(TransTask task) {
        // Detaches itself first so later task events no longer reach this activity.
        // onThumbSaved does the same.
        MediaTransTool.getInstance().setListener((VideoTaskListener) null);
        //hide saving dialog
        activity.dismissSavingDialog();
        //hide progress dialog
        activity.dismissProgressDialog();
        // close the player screen
        activity.mainHandler.sendEmptyMessageDelayed(XFShowVideoActivity.MSG_LEAVE, 300);
    }

    @Override
    public void onFinish(TransTask task, boolean shared, String sharePath, String noticePath) {
    }

    @Override
    public void onProgress(TransTask task, double progress) {
        // Progress is a fraction that is truncated to whole percent. For example, 0.427 gives 42
        // and is sent as "42%".
        int p = (int) (progress * 100);
        String progressStr = p + "%";
        activity.sendStatusMessage(progressStr);
    }

    @Override
    public void onStitchDone(TransTask task) {
    }

    @Override
    public void onTranscodeDone(TransTask task) {
        activity.sendStatusMessage("100%");
        activity.shareLocalPath = task.getOutputPath();

        // A local share copies the output into DCIM/Camera under a timestamp name and reports the
        // copy result through MSG_SAVE_RESULT. Any other target waits 2 s and then takes
        // MSG_SHARE_READY, which picks the share call by label.
        if (activity.shareStatusText.equals(activity.activityContext.getResources().getString(R.string.share_local))) {
            String shareTime = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss");
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";
            String shareName = shareTime + ".mp4";
            String sharePath = dirPath + File.separator + shareName;
            boolean result = GlobalHelper.copyFileByPath(activity.shareLocalPath, sharePath, true);
            GlobalHelper.scanMediaFile(activity, dirPath);
            GlobalHelper.scanMediaFile(activity, dirPath);
            // Asks the media scanner to index the target path so the file is listed in galleries.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(sharePath))));
            Message message = activity.mainHandler.obtainMessage();
            message.what = XFShowVideoActivity.MSG_SAVE_RESULT;
            // Autoboxed to Boolean. The handler unboxes it, so it must stay a Boolean.
            message.obj = result;
            activity.mainHandler.sendMessage(message);
        } else {
            activity.mainHandler.sendEmptyMessageDelayed(XFShowVideoActivity.MSG_SHARE_READY, 2000);
        }
    }

    @Override
    public void onCancel(TransTask task) {
        activity.dismissTransferDialog();
    }

    @Override
    public void onError(TransTask task) {

    }

    @Override
    public void onThumbSaved(TransTask task) {
        MediaTransTool.getInstance().setListener((VideoTaskListener) null);
        //hide saving dialog
        activity.dismissSavingDialog();
        //hide progress dialog
        activity.dismissProgressDialog();
        // close the player screen
        activity.mainHandler.sendEmptyMessageDelayed(XFShowVideoActivity.MSG_LEAVE, 300);
    }

    @Override
    public void onPictureFailed(TransTask task) {

    }
}
