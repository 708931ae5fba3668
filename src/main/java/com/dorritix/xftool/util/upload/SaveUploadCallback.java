/*
 * Handles the reply to saveUpload, the last request of an upload. A reply with code 200 passes the
 * data object's shareUrl and thumbnailurl to the listener's onSuccess and clears the owner's
 * token. A network error, an empty body, any other code or malformed JSON each end in onFailure.
 */
package com.dorritix.xftool.util.upload;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import app.media.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class SaveUploadCallback implements Callback {

    final ShareUploader owner;

    SaveUploadCallback(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Logger.warn("XFShareTool", "saveUpload onFailure()---------------- ");
        e.printStackTrace();
        if (owner.listener != null) {
            owner.listener.onFailure();
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body is read once as a string, because an OkHttp response body can be consumed only
        // once.
        String jsonStr = response.body().string();
        Logger.info("XFShareTool", "saveUpload onResponse()- jsonStr:" + jsonStr);
        if ((jsonStr != null) && (jsonStr.length() > 0)) {
            try {
                JSONObject rootObject = new JSONObject(jsonStr);
                int errorCode = rootObject.getInt("code");
                if (errorCode == 200) {
                    JSONObject dataObj = rootObject.getJSONObject("data");

                    String shareUrl = dataObj.getString("shareUrl");
                    // getString throws when "thumbnailurl" is missing, so a 200 reply without it
                    // still ends in onFailure through the JSONException branch.
                    String thumbnailUrl = dataObj.getString("thumbnailurl");
                    if (owner.listener != null) {
                        owner.listener.onSuccess(shareUrl, thumbnailUrl);
                    }
                    // Clearing the token makes hasToken report false until init requests a new
                    // one.
                    owner.uploadToken = null;
                } else {
                    Logger.info("XFShareTool", "saveUpload onResponse()- error code:" + errorCode);
                    if (owner.listener != null) {
                        owner.listener.onFailure();
                    }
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
    }
}
