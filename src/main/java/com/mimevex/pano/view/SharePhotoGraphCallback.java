/*
 * Finishes an upload started by the Facebook login callback. The reply and its error are logged,
 * and the user is logged out whatever the outcome. Then the error or success text is chosen, sent
 * as MSG_SHOW_TEXT, and loading is dismissed. The activity is reached through the login callback
 * given to the constructor.
 */
package com.mimevex.pano.view;

import android.content.res.Resources;
import android.os.Message;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.mimevex.m.pano.R;

import app.media.util.Logger;

/**
 * Ends the Facebook upload. MSG_SHOW_TEXT always goes out with a text, and loading is always
 * dismissed.
 */
class SharePhotoGraphCallback implements GraphRequest.Callback {
    /**
     * Only this object's activity is used, for the handler, the resources and dismissLoading.
     */
    final SharePhotoFacebookLoginCallback outer;

    SharePhotoGraphCallback(SharePhotoFacebookLoginCallback outer) {
        this.outer = outer;
    }

    public void onCompleted(GraphResponse response) {
        Logger.log("graphRequestAsyncTask", "返回的情况   response = " + response);
        Logger.log("getRawResponse", "上传图片得到的图片信息   getRawResponse = " + response.getRawResponse());
        Logger.log("getError", "获取返回的错误原因   getError = " + response.getError());
        // Logout runs before the outcome is checked, so no session outlives a single upload on
        // either path.
        LoginManager.getInstance().logOut();
        Message message = this.outer.activity.handler.obtainMessage();
        message.what = XFSharePhotoActivity.MSG_SHOW_TEXT;
        Resources resources;
        int textId;
        // A non-null response.getError() selects the error text. A null one selects success.
        if (response.getError() != null) {
            resources = this.outer.activity.getResources();
            textId = R.string.share_error;
        } else {
            resources = this.outer.activity.getResources();
            textId = R.string.sharephoto_facebook_success;
        }

        message.obj = resources.getString(textId);
        this.outer.activity.handler.sendMessage(message);
        this.outer.activity.dismissLoading();
    }
}
