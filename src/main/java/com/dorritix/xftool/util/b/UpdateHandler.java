/*
 * Runs each step of the update flow on the handler's thread, choosing the UpdateManager call by
 * message code: download the OTA xml, parse it, download the APK, show progress, close dialogs and
 * launch the package installer. A finished download comes back as msgDownloadDone, and
 * onDownloadComplete turns it into msgCheckXml or msgInstall, so the steps chain through this one
 * switch.
 */
package com.dorritix.xftool.util.b;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;

class UpdateHandler extends Handler {
    final UpdateManager owner;

    UpdateHandler(UpdateManager manager) {
        owner = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UpdateManager.msgStart:
                String url = (String) msg.obj;
                // The APK is fetched to tmpPath and renamed to apkPath only once the download is
                // complete.
                owner.downloadFile(url, owner.tmpPath);
                break;
            case UpdateManager.msgInstall:
                File file = new File(owner.apkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = null;
                // From Android N a file URI cannot be handed to another app, so a content URI from
                // FileProvider with a fixed authority is used and read permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(owner.context, "com.mimevex.pano", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                owner.context.startActivity(intent);
                break;
            case UpdateManager.msgDownloadXml:
                owner.downloadFile(owner.otaUrl, owner.xmlPath);
                break;
            case UpdateManager.msgCheckXml:
                owner.checkUpdateXml();
                break;
            case UpdateManager.msgDownloadDone:
                String path = (String) msg.obj;
                owner.onDownloadComplete(path);
                break;
            case UpdateManager.msgProgress:
                if (owner.progressDialog != null && owner.progressDialog.isShowing())
                    owner.progressDialog.setMessage((String) msg.obj);
                break;
            case UpdateManager.msgDismissProgress:
                owner.dismissProgress();
                // Clearing the listener on the singleton ends this update session's callback.
                UpdateManager.getInstance().setCallback(null);
                break;
            case UpdateManager.msgDismissTips:
                owner.dismissTips();
                break;
            case UpdateManager.msgInstallNow:
                // Closes the tips dialog before the progress dialog opens over the activity
                // context saved in showUpdateTips.
                owner.handler.sendEmptyMessage(UpdateManager.msgDismissTips);
                owner.showProgress(owner.activityContext);
                owner.installOrDownload();
                break;
        }
    }
}
