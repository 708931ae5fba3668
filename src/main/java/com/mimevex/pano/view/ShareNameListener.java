/*
 * Acts on the platform chosen in the share dialog. An empty hint from GlobalHelper.getShareHint
 * lets the share go ahead: the dialog closes, loading starts, and MediaTransTool renders the video
 * into a new temporary MP4 using the activity's filter type and beauty level. Any other hint is
 * put into the share_app_not_installed text and shown through the main handler.
 */
package com.mimevex.pano.view;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.util.Date;

import app.media.GlobalHelper;
import app.media.util.Logger;
import com.dorritix.xftool.util.transtool.FileDataManager;
import com.dorritix.xftool.util.transtool.MediaTransTool;
import com.dorritix.xftool.util.transtool.TransTask;
import com.mimevex.m.pano.R;
import com.mimevex.m.pano.widgets.ShareDialog;

class ShareNameListener implements ShareDialog.OnShareSelectListener {
    final XFShowVideoActivity activity;

    ShareNameListener(XFShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareSelected(String platform) {
        Context context = this.activity;
        String hint = GlobalHelper.getShareHint(context, platform);
        if ("".equals(hint)) {
            this.activity.dismissShareDialog();
            this.activity.shareStatusText = platform;
            this.activity.sendStartLoading();
            // The listener is set before the transfer starts, so the activity's transferListener
            // receives its callbacks.
            MediaTransTool.getInstance().setListener(this.activity.transferListener);
            String timeStr = GlobalHelper.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmsss");
            // The name comes from the current time, so each share gets its own file; the path is
            // kept on the activity for later steps.
            this.activity.shareLocalPath = GlobalHelper.tmpDir + File.separator + "share_" + timeStr + "_" + 1 + ".mp4";
            String remoteFilePath = GlobalHelper.transDir + File.separator + this.activity.videoName;
            TransTask transFile = new TransTask(this.activity, this.activity.videoName, remoteFilePath, this.activity.shareLocalPath, "", "", "", "");
            Logger.log("XFShowVideoActivity", "transvideo ---  transFile:" + transFile + " pathShare:" + this.activity.shareLocalPath);
            MediaTransTool.getInstance().transVideoFile(transFile, FileDataManager.getInstance().filterTypeToString(this.activity.filterType), this.activity.beautyLevel);
            return;
        }
        Message msg = this.activity.mainHandler.obtainMessage();
        msg.what = XFShowVideoActivity.MSG_TOAST;
        msg.obj = String.format(this.activity.getResources().getString(R.string.share_app_not_installed), new Object[]{hint});
        this.activity.mainHandler.sendMessage(msg);
        this.activity.dismissShareDialog();
    }
}
