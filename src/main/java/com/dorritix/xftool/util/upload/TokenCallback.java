/*
 * Handles the reply to the token request sent by init. A code of 200 stores data.upToken in the
 * owner's uploadToken. A network error, any other code or bad JSON sets the token to "" and calls
 * onFailure, so hasToken turns false.
 */
package com.dorritix.xftool.util.upload;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import app.media.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class TokenCallback implements Callback {

    final ShareUploader owner;

    TokenCallback(ShareUploader uploader) {
        owner = uploader;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Logger.warn("XFShareTool", "getUploadToken() onFailure()----------------");
        owner.uploadToken = "";
        if (owner.listener != null) {
            owner.listener.onFailure();
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // string() reads the whole body at once; OkHttp allows it only once per response.
        String rep = response.body().string();
        Logger.info("XFShareTool", "getUploadToken() onResponse()-------------");
        if ((rep != null) && rep.length() > 0) {
            try {
                JSONObject rootObject = new JSONObject(rep);

                int errorCode = rootObject.getInt("code");
                if (errorCode == 200) {
                    JSONObject dataObj = rootObject.getJSONObject("data");
                    // getString throws when data has no upToken, which lands in the JSONException
                    // branch and clears the token.
                    owner.uploadToken = dataObj.getString("upToken");
                    Logger.info("XFShareTool", "getUploadToken response() token received");
                } else {
                    Logger.warn("XFShareTool", "getUploadToken response()error code:" + errorCode);
                    owner.uploadToken = "";
                    if (owner.listener != null) {
                        owner.listener.onFailure();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                owner.uploadToken = "";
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
