package com.mimevex.pano.view;

import android.os.Message;

import com.mimevex.m.pano.R;
import com.dorritix.xftool.util.upload.ShareUploader;

import app.media.util.Logger;
import app.media.util.ToastHelper;

import java.io.File;

/**
 * Reports upload progress and results through MSG_LOADING_TEXT and MSG_SHOW_TEXT. Platform choices are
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
        message.what = XFSharePhotoActivity.MSG_LOADING_TEXT;
        message.obj = this.activity.getResources().getString(R.string.share_status_complete);
        this.activity.handler.sendMessage(message);
        // The links are stored after the status message. Handlers for MSG_SHARE_TO_PLATFORM, sent later, can read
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

        // MSG_SHARE_TO_PLATFORM is sent one second after completion, so the complete status stays on screen first.
        this.activity.handler.sendEmptyMessageDelayed(XFSharePhotoActivity.MSG_SHARE_TO_PLATFORM, 1000L);
    }

    public void onProgress(double progress) {
        Message message = this.activity.handler.obtainMessage();
        message.what = XFSharePhotoActivity.MSG_LOADING_TEXT;
        // progress is a fraction from 0 to 1 and is cut down to whole percent. For example, 0.456
        // becomes "45%".
        message.obj = (int)(progress * 100.0D) + "%";
        this.activity.handler.sendMessage(message);
    }

    public void onFailure() {
        // Any pending MSG_START_UPLOAD is dropped before the failure is reported.
        if (this.activity.handler.hasMessages(XFSharePhotoActivity.MSG_START_UPLOAD)) {
            this.activity.handler.removeMessages(XFSharePhotoActivity.MSG_START_UPLOAD);
        }

        // Link shares report failure with a toast. Every other platform sends MSG_SHOW_TEXT with
        // share_error.
        if (this.activity.platform.equals(this.activity.getResources().getString(R.string.share_link))) {
            ToastHelper.show(this.activity, this.activity.getResources().getString(R.string.share_link_fail));
        } else {
            Message message = this.activity.handler.obtainMessage();
            message.what = XFSharePhotoActivity.MSG_SHOW_TEXT;
            message.obj = this.activity.getResources().getString(R.string.share_error);
            this.activity.handler.sendMessage(message);
        }

        this.activity.dismissLoading();
    }
}
