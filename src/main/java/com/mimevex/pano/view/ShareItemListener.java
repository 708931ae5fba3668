/*
 * Handles a platform picked in the share dialog. When GlobalHelper.getShareHint returns an empty
 * string, the dialog closes and the share screen opens for the photo, except for two video
 * platforms. Any other hint ends in a not-installed toast, and the dialog still closes.
 */
package com.mimevex.pano.view;

import android.content.Intent;
import android.os.Message;

import app.media.GlobalHelper;

import com.dorritix.xftool.util.transtool.FileDataManager;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ShareDialog;

import java.io.File;

class ShareItemListener implements ShareDialog.OnShareSelectListener {
    final XFShowPhotoActivity activity;

    ShareItemListener(XFShowPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareSelected(String platform) {
        String hint = GlobalHelper.getShareHint(activity, platform);
        if ("".equals(hint)) {
            activity.dismissShareDialog();

            // Picking share_youku or share_youtobe only closes the dialog; the branch is empty, so
            // no share screen opens.
            if (platform.equals(activity.getResources().getString(R.string.share_youku)) || platform.equals(activity.getResources().getString(R.string.share_youtobe))) {
            } else {
                // The intent carries the same extras as the "more" popup's local save, but with
                // the chosen platform. XFSharePhotoActivity is started with request code 45057.
                String filter = FileDataManager.getInstance().filterTypeToString(activity.filterType);

                Intent intent = new Intent();
                intent.putExtra("name", activity.fileName);
                intent.putExtra("platform", platform);
                intent.putExtra("path", GlobalHelper.transDir + File.separator + activity.fileName);
                intent.putExtra("beauty", activity.beautyLevel);
                intent.putExtra("filter", filter);
                intent.putExtra("pid", activity.taskInfo.getPid());
                intent.setClass(activity, XFSharePhotoActivity.class);
                activity.startActivityForResult(intent, 45057);
            }
        } else {
            Message msg = activity.handler.obtainMessage();
            msg.what = XFShowPhotoActivity.MSG_TOAST;
            // The hint is inserted into the not-installed text and shown through MSG_TOAST.
            msg.obj = String.format(activity.getResources().getString(R.string.share_app_not_installed), hint);
            activity.handler.sendMessage(msg);
            activity.dismissShareDialog();
        }
    }
}
