/*
 * Streams an HTTP response body into the file at savePath, sending percent progress and completion
 * as messages to the UpdateManager's handler; network failures go to the manager's
 * showDownloadFailed. The same callback serves both the OTA xml and the APK download, and the
 * manager tells them apart by the saved path's extension.
 */
package com.dorritix.xftool.util.b;

import android.os.Message;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载回调
 */
class DownloadCallback implements Callback {
    final UpdateManager owner;
    final String savePath;

    DownloadCallback(UpdateManager o, String path) {
        this.owner = o;
        this.savePath = path;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        owner.showDownloadFailed();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        byte[] buffer = new byte[2048];
        int len;
        long loadSize = 0;
        File file = new File(savePath);
        // Any old file at the path is removed first; otherwise the parent directories are created
        // so that createNewFile can succeed.
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        InputStream is = response.body().byteStream();
        long total = response.body().contentLength();
        int progress;
        FileOutputStream fos = new FileOutputStream(file);

        long time0 = System.currentTimeMillis();
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            loadSize += len;
            // Percent of contentLength received so far, e.g. 3,000 of 10,000 bytes gives 30.
            progress = (int) (loadSize * 1.0f / total * 100.0f);
            long time1 = System.currentTimeMillis();
            // Progress messages are throttled to at most one per second.
            if (time1 - time0 > 1000) {
                time0 = time1;
                Message msg = owner.handler.obtainMessage();
                msg.what = UpdateManager.msgProgress;
                msg.obj = "" + progress + "%";
                owner.handler.sendMessage(msg);
            }
        }
        Message msg = owner.handler.obtainMessage();
        msg.what = UpdateManager.msgDownloadDone;
        msg.obj = savePath;
        owner.handler.sendMessage(msg);

        fos.flush();
        is.close();
        fos.close();
    }
}
