/*
 * Progress callback for the main picture upload: it logs each report from the upload manager with
 * its key and passes the fraction to the owner's listener, if one is set.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.storage.UpProgressHandler;

import app.media.util.Logger;

class PictureProgressHandler implements UpProgressHandler {

    final ShareUploader owner;

    PictureProgressHandler(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void progress(String key, double percent) {
        Logger.info("XFShareTool", key + ": " + percent);
        if (owner.listener != null) {
            owner.listener.onProgress(percent);
        }
    }// progress
}
