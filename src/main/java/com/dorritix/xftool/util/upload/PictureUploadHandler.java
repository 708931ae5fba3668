/*
 * Completion callback for the main picture upload, where the chain decides its next step. On
 * success it stores the returned hash, marks the picture done, then starts the thumbnail upload or
 * goes straight to saveUpload. Any failure ends in the listener's onFailure.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import app.media.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class PictureUploadHandler implements UpCompletionHandler {

    final ShareUploader owner;

    PictureUploadHandler(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        //res包含hash、key等信息，具体字段取决于上传策略的设置
        Logger.info("XFShareTool", "uploadPicFile() complete: \n key:" + key + ",\r\n info:" + info + ",\r\n res:" + res);

        if (info.isOK()) {
            Logger.info("XFShareTool", "upload success!");
            if (owner.listener != null) {
                owner.listener.onProgress(1.0);
            }

            try {
                // saveUpload later sends this hash as originalurl; a reply without a "hash" field
                // throws JSONException, and the chain ends with onFailure.
                owner.originalUrl = (String) res.get("hash");
                // Cleared so that an upload without a thumbnail sends an empty thumbnailurl
                // instead of a value left over from an earlier upload.
                owner.thumbnailUrl = "";
                owner.pictureUploaded = true;
                // uploadFile presets thumbUploaded to true when thumbPath is empty.
                if (!owner.thumbUploaded) {
                    owner.uploadThumb(owner.thumbPath);
                } else {
                    owner.saveUpload(owner.productId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (owner.listener != null) {
                    owner.listener.onFailure();
                }
            }
        } else {
            if (owner.listener != null) {
                owner.listener.onFailure();
            }
        }
    }// complete
}
