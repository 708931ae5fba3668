/*
 * Receives the Facebook login result for going live. An error or a cancel only logs out. A success
 * logs the access token and the recently denied and granted permissions, then asks the activity to
 * send its live-start messages.
 */
package com.mimevex.pano.view;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.media.util.Logger;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final MainActivity activity;

    FacebookLoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(FacebookException error) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onCancel() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Logger.log("MainActivity", "rptest onSuccess() ");

        Logger.log("MainActivity", "rptest 所有的权限=" + loginResult.getAccessToken());
        Logger.log("MainActivity", "rptest 被拒绝的权限=" + loginResult.getRecentlyDeniedPermissions());
        Logger.log("MainActivity", "rptest 获取的权限=" + loginResult.getRecentlyGrantedPermissions());

        // Only this success path reaches sendLiveStartMessages; error and cancel never start a
        // live stream.
        activity.sendLiveStartMessages();
    }
}
