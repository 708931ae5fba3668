package com.mimevex.pano.view;

import android.os.Message;

import com.mimevex.m.pano.R;
import com.dorritix.xftool.util.upload.ShareUploader;

import app.media.util.Logger;
import app.media.util.ToastHelper;

import java.io.File;

/**
 * Reports upload progress and results through messages 40963 and 40962. Platform choices are
 * compared against localized string resources.
 */
class SharePhotoShareCallback implements ShareUploader.UploadListener {
    final XFSharePhotoActivity activity;

    SharePhotoShareCallback(XFSharePhotoActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(String shareLink, String thumbUrl) {
        Logger.log("XFSharePhotoActivity", "XFShareStatusCallbackListener shareComplete  shareLink:" + shareLink + " thumbUrl:" + thumbUrl);
        Message message = this.activity.handler.obtainMessage();
        message.what = 40963;
        message.obj = this.activity.getResources().getString(R.string.share_status_complete);
        this.activity.handler.sendMessage(message);
        // The links are stored after the status message. Handlers for 40964, sent later, can read
        // them.
        this.activity.linkShare = shareLink;
        this.activity.linkCrop = thumbUrl;
        // Only QQ, Qzone and link shares delete both local files after upload. The other platforms
        // keep them.
        if (this.activity.platform.equals(this.activity.getResources().getString(R.string.share_qq)) || this.activity.platform.equals(this.activity.getResources().getString(R.string.share_qzone)) || this.activity.platform.equals(this.activity.getResources().getString(R.string.share_link))) {
            String tag = "XFSharePhotoActivity";
            String prefix = "shareComplete delete file:";
            Logger.log(tag, prefix + this.activity.pathShare + ((new File(this.activity.pathShare)).delete() ? " true" : " false"));
            Logger.log(tag, prefix + this.activity.pathCrop + ((new File(this.activity.pathCrop)).delete() ? " true" : " false"));
        }

        // 40964 is sent one second after completion, so the complete status stays on screen first.
        this.activity.handler.sendEmptyMessageDelayed(40964, 1000L);
    }

    public void onProgress(double progress) {
        Message message = this.activity.handler.obtainMessage();
        message.what = 40963;
        // progress is a fraction from 0 to 1 and is cut down to whole percent. For example, 0.456
        // becomes "45%".
        message.obj = (int)(progress * 100.0D) + "%";
        this.activity.handler.sendMessage(message);
    }

    public void onFailure() {
        // Any pending 40965 is dropped before the failure is reported.
        if (this.activity.handler.hasMessages(40965)) {
            this.activity.handler.removeMessages(40965);
        }

        // Link shares report failure with a toast. Every other platform sends 40962 with
        // share_error.
        if (this.activity.platform.equals(this.activity.getResources().getString(R.string.share_link))) {
            XFSharePhotoActivity sharePhotoActivity = this.activity;
            ToastHelper.show(sharePhotoActivity, sharePhotoActivity.getResources().getString(R.string.share_link_fail));
        } else {
            Message message = this.activity.handler.obtainMessage();
            message.what = 40962;
            message.obj = this.activity.getResources().getString(R.string.share_error);
            this.activity.handler.sendMessage(message);
        }

        this.activity.dismissLoading();
    }
}
