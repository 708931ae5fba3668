/*
 * On success, the share file is read into memory and sent with a caption and spherical-photo
 * parameters as an asynchronous POST to the user's photos edge. The reply goes to
 * SharePhotoGraphCallback, which gets this object so it can reach the activity. On this path,
 * loading stays up until that callback dismisses it. Cancel and error end the attempt here by
 * logging out.
 */
package com.mimevex.pano.view;

import android.os.Bundle;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mimevex.m.pano.R;

import java.io.IOException;

import app.media.util.Logger;

/**
 * Handles the result of the Facebook login step. Success uploads the share file as a photo. Cancel
 * and error both report share_error through MSG_SHOW_TEXT.
 */
class SharePhotoFacebookLoginCallback implements FacebookCallback<LoginResult> {
    /**
     * Also read by SharePhotoGraphCallback through its outer reference.
     */
    final XFSharePhotoActivity activity;

    SharePhotoFacebookLoginCallback(XFSharePhotoActivity activity) {
        this.activity = activity;
    }

    public void onCancel() {
        Logger.log("XFSharePhotoActivity", "loggin onCancel");
        // Cancel and error share the same path: dismiss loading, send MSG_SHOW_TEXT with share_error, then
        // call LoginManager.
        this.activity.dismissLoading();
        Message message = this.activity.handler.obtainMessage();
        message.what = XFSharePhotoActivity.MSG_SHOW_TEXT;
        message.obj = this.activity.getResources().getString(R.string.share_error);
        this.activity.handler.sendMessage(message);
        // Logging out clears the Facebook session, so no token is left over from the cancelled
        // attempt.
        LoginManager.getInstance().logOut();
    }

    public void onSuccess(LoginResult result) {
        Logger.log("XFSharePhotoActivity", "所有的权限=" + result.getAccessToken());
        Logger.log("XFSharePhotoActivity", "被拒绝的权限=" + result.getRecentlyDeniedPermissions());
        Logger.log("XFSharePhotoActivity", "获取的权限=" + result.getRecentlyGrantedPermissions());
        Bundle parameters = new Bundle();

        // The photo bytes are put last. If readFileBytes throws IOException, the exception is only
        // printed and source stays unset, while the start status and request below still go out.
        try {
            parameters.putBoolean("allow_spherical_photo", true);
            // Both overrides are 0, so the photo opens at heading 0 and pitch 0.
            parameters.putInt("initial_view_heading_override_degrees", 0);
            parameters.putInt("initial_view_pitch_override_degrees", 0);
            // privacy is passed as a JSON string and set to EVERYONE.
            parameters.putString("privacy", "{\"value\":\"EVERYONE\"}");
            parameters.putString("caption", this.activity.shareMessageText);
            parameters.putByteArray("source", this.activity.readFileBytes(this.activity.pathShare));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Message message = this.activity.handler.obtainMessage();
        message.what = XFSharePhotoActivity.MSG_SHOW_TEXT;
        message.obj = this.activity.getResources().getString(R.string.share_status_start);
        this.activity.handler.sendMessage(message);
        // Uses the access token current at this moment, which the successful login has just set.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/photos", parameters, HttpMethod.POST, new SharePhotoGraphCallback(this));
        // executeAsync returns at once, and the reply arrives in
        // SharePhotoGraphCallback.onCompleted.
        request.executeAsync();
    }

    public void onError(FacebookException error) {
        Logger.log("XFSharePhotoActivity", "loggin onError=" + error);
        this.activity.dismissLoading();
        Message message = this.activity.handler.obtainMessage();
        message.what = XFSharePhotoActivity.MSG_SHOW_TEXT;
        message.obj = this.activity.getResources().getString(R.string.share_error);
        this.activity.handler.sendMessage(message);
        // As in onCancel, logging out leaves no session behind from the failed login.
        LoginManager.getInstance().logOut();
    }
}
