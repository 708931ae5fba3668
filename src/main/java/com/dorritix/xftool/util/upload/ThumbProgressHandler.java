/*
 * Progress callback for the thumbnail upload: it logs each report and forwards the fraction to the
 * same listener the picture used, so the listener sees progress run twice.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.storage.UpProgressHandler;

import app.media.util.Logger;

class ThumbProgressHandler implements UpProgressHandler {

    final ShareUploader owner;

    ThumbProgressHandler(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void progress(String key, double percent) {
        Logger.info("XFShareTool", "progress  key=" + key + ": percent=" + percent);
        if (owner.listener != null) {
            owner.listener.onProgress(percent);
        }
    }// progress
}
