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

    UpdateHandler(UpdateManager o) {
        owner = o;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // start download
                String url = (String) msg.obj;
                owner.downloadFile(url, owner.tmpPath);
                break;
            case 2: // install apk
                File file = new File(owner.apkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(owner.context, "com.mimevex.pano", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                owner.context.startActivity(intent);
                break;
            case 3: // download the update xml
                owner.downloadFile(owner.otaUrl, owner.xmlPath);
                break;
            case 4: // check the update xml
                owner.checkUpdateXml();
                break;
            case 5: // download complete
                String path = (String) msg.obj;
                owner.onDownloadComplete(path);
                break;
            case 6: // progress text
                if (owner.progressDialog != null && owner.progressDialog.isShowing())
                    owner.progressDialog.setMessage((String) msg.obj);
                break;
            case 40965: // dismiss progress
                owner.dismissProgress();
                UpdateManager.getInstance().setCallback(null);
                break;
            case 40963: // dismiss tips
                owner.dismissTips();
                break;
            case 40964: // install now
                owner.handler.sendEmptyMessage(40963);
                owner.showProgress(owner.activityContext);
                owner.installOrDownload();
                break;
        }
    }
}
