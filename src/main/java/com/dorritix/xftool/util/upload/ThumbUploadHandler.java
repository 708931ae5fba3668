/*
 * Completion callback for the thumbnail upload, the second step when a thumbnail path was given.
 * On success it reports full progress, stores the returned hash as thumbnailUrl and calls
 * saveUpload. A failed upload or a reply without "hash" goes to onFailure.
 */
package com.dorritix.xftool.util.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import app.media.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ThumbUploadHandler implements UpCompletionHandler {

    final ShareUploader owner;

    ThumbUploadHandler(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        //res包含hash、key等信息，具体字段取决于上传策略的设置
        Logger.info("XFShareTool", "uploadThumbFile() complete: \n key:" + key + ",\r\n info:" + info + ",\r\n res:" + res);

        if (info.isOK()) {
            Logger.info("XFShareTool", "uploadThumbFile success!");
            if (owner.listener != null) {
                owner.listener.onProgress(1.0);
            }

            try {
                // The flag is set before the hash is read, so it stays true even when the lookup
                // throws.
                owner.thumbUploaded = true;
                owner.thumbnailUrl = (String) res.get("hash");
                //save thumbnail url
                owner.saveUpload(owner.productId);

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
    }//complete
}
