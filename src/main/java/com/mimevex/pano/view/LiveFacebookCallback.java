/*
 * Receives the Facebook login outcome for the live screen. On success it logs the token and the
 * permission sets, and asks the activity's handler to fetch user info when the profile permission
 * was just granted. Cancel and error both call LoginManager's logOut.
 */
package com.mimevex.pano.view;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.media.util.Logger;

class LiveFacebookCallback implements FacebookCallback<LoginResult> {
    LiveFacebookCallback(XFLiveActivity activity) {
        this.activity = activity;
    }

    final XFLiveActivity activity;

    @Override
    public void onSuccess(LoginResult loginResult) {
        Logger.log("LiveActivity", "rptest onSuccess() ");
        //onSuccess代表登陆成功
        Logger.log("LiveActivity", "rptest 所有的权限=" + loginResult.getAccessToken());//会得到所有的权限signature
        Logger.log("LiveActivity", "rptest 被拒绝的权限=" + loginResult.getRecentlyDeniedPermissions());//会的到拒绝的权限
        Logger.log("LiveActivity", "rptest 获取的权限=" + loginResult.getRecentlyGrantedPermissions());//跳的登陆界面选的权限
        // User info is fetched through MSG_FETCH_USER_INFO only when public_profile appears in this set.
        // Otherwise nothing follows.
        if (loginResult.getRecentlyGrantedPermissions().contains("public_profile")) {
            Logger.log("LiveActivity", "has public_profile");
            this.activity.handler.sendEmptyMessage(XFLiveActivity.MSG_FETCH_USER_INFO);
        }
    }

    @Override
    public void onCancel() {
        // Logging out clears the current access token, so the next tap on the login row starts
        // login again instead of offering logout.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onError(FacebookException exception) {
        LoginManager.getInstance().logOut();
    }
}
